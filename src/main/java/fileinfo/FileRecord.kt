/*
 * Serializable base holding a nullable path, an image size and a creation date.
 */
package fileinfo

import java.io.Serializable

abstract class FileRecord(
    val path: String?,
    val imageSize: Long,
    val creationDate: Long
) : Serializable
