package converters

import androidx.room.TypeConverter
import datetime.DateTime

/**
 * Stores DateTime columns as text.
 */
class Converters {
    @TypeConverter
    fun fromText(value: String?): DateTime? = value?.let { DateTime.parse(it) }

    @TypeConverter
    fun toText(value: DateTime?): String? = value?.toString()
}
