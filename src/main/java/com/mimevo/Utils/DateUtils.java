/*
 * Converts date and time strings between patterns and time zones through one private helper. That
 * helper creates new formatters on every call, so no formatter state is shared between calls or
 * threads. Most public methods are thin wrappers that pick the input pattern, the output pattern
 * and the zones for a screen. isStarted is the exception: it lets ParseException reach the caller.
 * getChallengeTime does no parsing and only formats a duration.
 */
package com.mimevo.Utils;

import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Date conversions for server values ("yyyy-MM-dd HH:mm:ss", UTC) and picker input, with English
 * month names as the screens write them. The string conversions return "" when the value can't be
 * parsed.
 */
public class DateUtils {

    private static final String SERVER_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * The value is read as wall-clock time in inZone and written as wall-clock time in outZone.
     * For example, 18:00 in UTC becomes 23:30 in a UTC+5:30 zone.
     */
    private static String convert(String value, String inPattern, TimeZone inZone, String outPattern, TimeZone outZone) {
        try {
            SimpleDateFormat in = new SimpleDateFormat(inPattern, Locale.ENGLISH);
            in.setTimeZone(inZone);
            SimpleDateFormat out = new SimpleDateFormat(outPattern, Locale.ENGLISH);
            out.setTimeZone(outZone);
            // parse reads from the start of the string and ignores any trailing text. A null value
            // throws inside the try block and also yields "".
            return out.format(in.parse(value));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * This is the UTC-to-device direction, as used by deviceChatTime and deviceTime.
     */
    public static String convertUTCtoLocalDate(String value, String inPattern, String outPattern) {
        return convert(value, inPattern, TimeZone.getTimeZone("UTC"), outPattern, TimeZone.getDefault());
    }

    /** The instant of a UTC value, or null when it can't be parsed. */
    public static Date parseUTCDate(String value, String inPattern, String outPattern) {
        try {
            // Returns null on failure, so callers must check for it before comparing instants.
            SimpleDateFormat in = new SimpleDateFormat(inPattern);
            in.setTimeZone(TimeZone.getTimeZone("UTC"));
            return in.parse(value);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * This is the reverse of convertUTCtoLocalDate and turns device wall-clock time into the UTC
     * form the server stores.
     */
    public static String convertLocaltoUTCDate(String value, String inPattern, String outPattern) {
        return convert(value, inPattern, TimeZone.getDefault(), outPattern, TimeZone.getTimeZone("UTC"));
    }

    /** "H:m" from a time picker to a 12-hour label such as "09:05 PM". */
    public static String convert24hourFormatTimetoLocal(String time) {
        // Because the pattern is "H:m", unpadded picker values such as "9:5" parse as well as
        // "09:05".
        return convert(time, "H:m", TimeZone.getDefault(), "hh:mm a", TimeZone.getDefault());
    }

    /** A UTC server date in device time, same format. */
    public static String deviceChatTime(String utc) {
        return convertUTCtoLocalDate(utc, SERVER_FORMAT, SERVER_FORMAT);
    }

    /** The server clock in device time, same format. */
    public static String deviceTime(String serverDate) {
        return convertUTCtoLocalDate(serverDate, SERVER_FORMAT, SERVER_FORMAT);
    }

    /** The "HH:mm" part of a "yyyy-MM-dd HH:mm:ss" value. */
    public static String convert24hourFormatTime(String dateTime) {
        // Both sides use the device zone, so the clock time isn't shifted; only the date and
        // seconds are dropped.
        return convert(dateTime, SERVER_FORMAT, TimeZone.getDefault(), "HH:mm", TimeZone.getDefault());
    }

    /** Label of a chat day header. */
    public static String getFormattedDate(String sortDate) {
        return convertDatefromAPI(sortDate);
    }

    public static boolean isStarted(String deviceNow, String startDate) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(SERVER_FORMAT);
        // Both strings are parsed in the same zone, so only their order matters. Equal times count
        // as started because the check is "not before".
        return !format.parse(deviceNow).before(format.parse(startDate));
    }

    /** Writes the time left, type 0 until the end, 1 until the start. */
    public static void getChallengeTime(TextView textView, int type, long millisLeft) {
        // Each unit is taken modulo the next larger one, while days are left uncapped. For
        // example, 90061000 ms shows "1d 01h 01m 01s".
        long days = TimeUnit.MILLISECONDS.toDays(millisLeft);
        long hours = TimeUnit.MILLISECONDS.toHours(millisLeft) % 24;
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millisLeft) % 60;
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millisLeft) % 60;
        textView.setText(String.format("%s %dd %02dh %02dm %02ds", type == 0 ? "Ends in" : "Starts in", days, hours, minutes, seconds));
    }

    /** False for a month ("MMMM-yyyy") that lies in the future. */
    public static boolean isValidDate(String monthYear) {
        try {
            // A parsed month falls on its first day at midnight, so the current month counts as
            // valid and only later months fail.
            return !new SimpleDateFormat("MMMM-yyyy", Locale.ENGLISH).parse(monthYear).after(new Date());
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** "yyyy-MM-dd", padded or not, to "MMM dd, yyyy". */
    public static String convertDatefromAPI(String date) {
        // The lenient parse accepts unpadded month and day, and any trailing time is ignored.
        return convert(date, "yyyy-MM-dd", TimeZone.getDefault(), "MMM dd, yyyy", TimeZone.getDefault());
    }

    /** The weekly end date: start ("yyyy-MM-dd") plus 7 days, as "MMM dd, yyyy". */
    public static String addDaysToDAte(String start) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(start));
            // Calendar.add rolls over month and year ends. For example, day 28 of a 30-day month
            // plus 7 gives the 5th of the next month.
            calendar.add(Calendar.DAY_OF_MONTH, 7);
            return new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH).format(calendar.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }

    /** The day ("yyyy-MM-dd") of a date that may carry a time. */
    public static String returnDate(String date) {
        // Any trailing time text is dropped because parse stops after the date pattern.
        return convert(date, "yyyy-MM-dd", TimeZone.getDefault(), "yyyy-MM-dd", TimeZone.getDefault());
    }

    /** True when end is after start, both "d/M/yyyy H:m". */
    public static boolean CheckDates(String start, String end) {
        try {
            // The comparison is strictly "after", so an end equal to the start returns false, and
            // so does an unparseable string.
            SimpleDateFormat format = new SimpleDateFormat("d/M/yyyy H:m");
            return format.parse(end).after(format.parse(start));
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
    }
}
