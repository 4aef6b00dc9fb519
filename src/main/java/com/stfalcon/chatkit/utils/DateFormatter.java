package com.stfalcon.chatkit.utils;

import java.util.Calendar;
import java.util.Date;

/**
 * Day comparisons for message dates, in the device's time zone.
 */
public final class DateFormatter {

    private DateFormatter() {
    }

    public static boolean isSameDay(Date date1, Date date2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTime(date1);
        Calendar c2 = Calendar.getInstance();
        c2.setTime(date2);
        return c1.get(Calendar.ERA) == c2.get(Calendar.ERA)
                && c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isYesterday(Date date) {
        return isSameDay(date, daysAgo(1));
    }

    public static boolean isBeforeYesterday(Date date) {
        return isSameDay(date, daysAgo(2));
    }

    /**
     * Today's day of the year ("1" … "366"): the same all day, different the next day. Callers use
     * it as a daily key, e.g. in file names and as a daily offset.
     */
    public static String cal() {
        return String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
    }

    private static Date daysAgo(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, -days);
        return calendar.getTime();
    }
}
