package com.drarovik.timekeeper.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The text forms of dates and times that the logs store and show.
 */
public class DateTimeHandler {

    /** The stored date of a log, e.g. "2026-12-17"; the interval check matches today's logs by it. */
    public static String convertDatetoStringDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }

    /** The stored time of a log, e.g. "14:05": parsed with this pattern and sorted as text. */
    public static String formatTimeTo24Format(Date date) {
        return new SimpleDateFormat("HH:mm", Locale.US).format(date);
    }

    /** "14:05" becomes "02:05 PM"; text that is no such time is shown as it is. */
    public static String convert24to12(String time) {
        return reformat(time, "HH:mm", "hh:mm a");
    }

    /** "2026-12-17" becomes "Dec 17, 2026"; text that is no such date is shown as it is. */
    public static String dateProper(String date) {
        return reformat(date, "yyyy-MM-dd", "MMM dd, yyyy");
    }

    /** Makes the part of the syncId that tells two logs of one employee apart. */
    public static String getTimeStamp() {
        return String.valueOf(System.currentTimeMillis());
    }

    /** Down to the millisecond, so it sorts newest first as text and differs between two logs. */
    public static String dateForSorting(Date date) {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(date);
    }

    private static String reformat(String text, String from, String to) {
        try {
            return new SimpleDateFormat(to, Locale.US).format(new SimpleDateFormat(from, Locale.US).parse(text));
        } catch (ParseException | NullPointerException e) {
            Debugger.logD("reformat " + e);
            return text;
        }
    }
}
