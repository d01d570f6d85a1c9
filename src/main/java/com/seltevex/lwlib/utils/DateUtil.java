/*
 * Every getter copies the Date into a new Calendar in the default time zone and reads one field
 * from it. The builders go the other way, and format and parse make a new SimpleDateFormat per
 * call in the default locale.
 */
package com.seltevex.lwlib.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers. Months are 1-based here (January is 1), unlike Calendar and DatePicker.
 */
public class DateUtil {

    private static Calendar calendar(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c;
    }

    public static int getYear(Date date) {
        return calendar(date).get(Calendar.YEAR);
    }

    public static int getMonth(Date date) {
        // Calendar counts months from 0, so a March date gives 2 + 1 = 3.
        return calendar(date).get(Calendar.MONTH) + 1;
    }

    public static int getDayOfMonth(Date date) {
        return calendar(date).get(Calendar.DAY_OF_MONTH);
    }

    public static int getHour(Date date) {
        return calendar(date).get(Calendar.HOUR_OF_DAY);
    }

    public static int getMinute(Date date) {
        return calendar(date).get(Calendar.MINUTE);
    }

    public static Date date(int year, int month, int day) {
        return date(year, month, day, 0, 0, 0);
    }

    public static Date date(int year, int month, int day, int hour, int minute, int second) {
        Calendar c = Calendar.getInstance();
        // clear zeroes the milliseconds, so equal arguments give equal Dates. Calendar is lenient
        // by default, so date(2023, 2, 30) rolls over to 2 March 2023.
        c.clear();
        c.set(year, month - 1, day, hour, minute, second);
        return c.getTime();
    }

    /**
     * Today at the given hour and minute.
     */
    public static Date time(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /**
     * Empty or unparseable text gives now, so a picker opens on the current date and time.
     */
    public static Date parse(String text, String pattern) {
        try {
            // Only ParseException is caught; a malformed pattern throws IllegalArgumentException
            // to the caller.
            return new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException e) {
            return new Date();
        }
    }

    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }
}
