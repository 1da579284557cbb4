/*
 * Room type converters that map a nullable epoch-millisecond Long to a Date and back, keeping null
 * as null in both directions.
 */
package com.beltarix.pro.domain.converter;

import androidx.room.TypeConverter;

import java.util.Date;

public class DateConverter {

    @TypeConverter
    public static Date toDate(Long dateLong) {
        return dateLong == null ? null : new Date(dateLong);
    }

    @TypeConverter
    public static Long fromDate(Date date) {
        return date == null ? null : date.getTime();
    }
}
