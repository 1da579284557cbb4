package datetime

import java.util.Calendar
import java.util.Locale

/**
 * A local date and time to the second, as the plan's tables keep it: the text
 * "yyyy-MM-dd HH:mm:ss". The month runs from 1 to 12.
 */
data class DateTime(
    val year: Int,
    val month: Int,
    val day: Int,
    val hour: Int = 0,
    val minute: Int = 0,
    val second: Int = 0
) {
    override fun toString(): String =
        String.format(Locale.ROOT, "%04d-%02d-%02d %02d:%02d:%02d", year, month, day, hour, minute, second)

    companion object {
        @JvmStatic
        fun now(): DateTime {
            val c = Calendar.getInstance()
            return DateTime(
                c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND)
            )
        }

        /** Reads the text that toString writes. */
        @JvmStatic
        fun parse(text: String): DateTime {
            val p = text.split('-', ' ', ':').map { it.toInt() }
            return DateTime(p[0], p[1], p[2], p[3], p[4], p[5])
        }
    }
}
