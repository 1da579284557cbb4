package fileinfo

/**
 * Photos taken so close together that the duplicate finder counts them as one shot.
 */
class DuplicateGroup(val files: List<DefaultFileRecord>)
