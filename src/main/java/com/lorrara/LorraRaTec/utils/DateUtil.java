/*
 * Formats and parses dates with SimpleDateFormat in the China locale, and reads calendar fields
 * through a fresh Calendar per call; parse failures give null instead of exceptions.
 */
package com.lorrara.LorraRaTec.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期的解析和格式化
 */
public class DateUtil {

    /**
     * 当前时间，按给定格式
     */
    public static String getTimeByForm(String pattern) {
        return formatDate(new Date(), pattern);
    }

    public static String formatDate(Date date, String pattern) {
        // A new formatter is created on every call, so no formatter instance is ever shared
        // between threads.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /**
     * 解析"yyyy-MM-dd HH:mm:ss"
     */
    public static Date parseDateTime(String dateTime) {
        return parse(dateTime, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * 解析"yyyy-MM-dd"，只取日期
     */
    public static Date parseDate(String date) {
        return parse(date, "yyyy-MM-dd");
    }

    private static Date parse(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(text);
        } catch (ParseException e) {
            // Unparseable text ends here as null, so every caller of parseDateTime or parseDate
            // must null-check the result.
            return null;
        }
    }

    /**
     * 星期几：1=周一 … 7=周日
     */
    public static int getWeekDay(Date date) {
        // Calendar numbers Sunday 1 through Saturday 7; subtracting 1 gives Monday 1 … Saturday 6
        // and Sunday 0, and that 0 is turned into 7.
        int day = get(date, Calendar.DAY_OF_WEEK) - 1;
        return day == 0 ? 7 : day;
    }

    public static int getYear(Date date) {
        return get(date, Calendar.YEAR);
    }

    /**
     * 月份：1-12
     */
    public static int getMonth(Date date) {
        // Calendar.MONTH is zero-based, so January comes back as 0 and becomes 1.
        return get(date, Calendar.MONTH) + 1;
    }

    public static int getDay(Date date) {
        return get(date, Calendar.DAY_OF_MONTH);
    }

    private static int get(Date date, int field) {
        // Calendar.getInstance uses the default time zone, so all fields follow the device's zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(field);
    }
}
