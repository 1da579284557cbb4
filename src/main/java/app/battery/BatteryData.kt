/*
 * Holds one battery reading: charge percent, temperature, and health and capacity as text.
 */
package app.battery

data class BatteryData(
    val batteryPercent : Int,
    val temperature : Int,
    val batteryHealth: String,
    val capacity : String,
)
