package gr.renlelor.database;

import androidx.room.TypeConverter;

import java.util.Date;

/**
 * Stores a Date as its milliseconds since the epoch.
 */
public class DateConverter {

    @TypeConverter
    public static Date toDate(Long millis) {
        return millis == null ? null : new Date(millis);
    }

    @TypeConverter
    public static Long fromDate(Date date) {
        return date == null ? null : date.getTime();
    }
}
