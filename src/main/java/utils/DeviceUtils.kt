package utils

/**
 * A pair of device figures, e.g. used and total storage bytes (UpdateService).
 */
data class DeviceUtils<A, B>(val first: A, val second: B)
