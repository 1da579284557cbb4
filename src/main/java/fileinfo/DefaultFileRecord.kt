/*
 * Concrete FileRecord whose path defaults to null and both numbers to zero.
 */
package fileinfo

class DefaultFileRecord(path: String? = null, imageSize: Long= 0, creationDate: Long = 0) :
    FileRecord(path, imageSize, creationDate)
