package obvalin.utility;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import obvalin.appdata.Dependencies;
import obvalin.model.DateItem;

/**
 * Parses and formats the dates the app shows and sends. The server writes date-times as
 * "yyyy-MM-dd HH:mm:ss" in the agent's time; ISO texts ending in 'Z' are UTC. Week and month
 * helpers work on "yyyy-MM-dd hh:mm aa" texts (getCurrentDateTime). The callers use several names
 * for the same conversions; each extra name hands over to convert, format or parse.
 */
public class DateUtils {

    public static final String SERVER_DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    public static final String ISO_DATE_TIME = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    private static final String DATE_TIME = "yyyy-MM-dd hh:mm aa";
    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");
    private static final DateUtils INSTANCE = new DateUtils();

    public static DateUtils getInstance() {
        return INSTANCE;
    }

    /**
     * Null when the text does not match the pattern.
     */
    public Date parse(String text, String pattern, TimeZone zone) {
        if (text == null) return null;
        SimpleDateFormat parser = new SimpleDateFormat(pattern, Locale.ENGLISH);
        parser.setTimeZone(zone);
        try {
            return parser.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    public String format(Date date, String pattern, TimeZone zone, Locale locale) {
        SimpleDateFormat formatter = new SimpleDateFormat(pattern, locale == null ? Locale.getDefault() : locale);
        formatter.setTimeZone(zone);
        return formatter.format(date);
    }

    /**
     * Rewrites a date text from one pattern and zone to another; a text that does not match
     * comes back as it is ("N/A" stays "N/A").
     */
    public String convert(String text, String fromPattern, TimeZone fromZone, String toPattern, TimeZone toZone, Locale locale) {
        Date date = parse(text, fromPattern, fromZone);
        return date == null ? text : format(date, toPattern, toZone, locale);
    }

    /** A pattern ending in 'Z' is UTC, any other the device's zone. */
    private static TimeZone zoneOf(String pattern) {
        return pattern.endsWith("'Z'") ? UTC : TimeZone.getDefault();
    }

    public String convertDateFormat(String text, String fromPattern, String toPattern) {
        return convert(text, fromPattern, zoneOf(fromPattern), toPattern, zoneOf(toPattern), Locale.getDefault());
    }

    public String convertFormat(String text, String fromPattern, String toPattern) {
        return convertDateFormat(text, fromPattern, toPattern);
    }

    public String convertFormat(String text, String fromPattern, String toPattern, Locale locale) {
        return convert(text, fromPattern, zoneOf(fromPattern), toPattern, zoneOf(toPattern), locale);
    }

    public String formatForDisplay(String text, String fromPattern, String toPattern, Locale locale) {
        return convertFormat(text, fromPattern, toPattern, locale);
    }

    /** Note the order: the output pattern comes before the input pattern. */
    public String convertDate(String text, String toPattern, String fromPattern, Context context) {
        return convertFormat(text, fromPattern, toPattern, Dependencies.getLocale(context));
    }

    /** Shows only the date of the text, in the agent's date format; the time format is not used. */
    public String convertDate(String text, String fromPattern, String dateFormat, String timeFormat) {
        return convertDateFormat(text, fromPattern, dateFormat);
    }

    /** A server date-time shown in the given pattern. */
    public String formatDate(String text, String toPattern, Locale locale, Context context) {
        return convertFormat(text, SERVER_DATE_TIME, toPattern, locale);
    }

    public String formatDate(String text, String toPattern, Context context) {
        return formatDate(text, toPattern, Dependencies.getLocale(context), context);
    }

    /** A date text from one pattern to another. */
    public String formatDate(String text, String fromPattern, String toPattern, Locale locale) {
        return convertFormat(text, fromPattern, toPattern, locale);
    }

    public String formatDateString(String text, String toPattern, Locale locale, Context context) {
        return formatDate(text, toPattern, locale, context);
    }

    public String parseAndFormat(String text, String toPattern, Locale locale, Context context) {
        return formatDate(text, toPattern, locale, context);
    }

    public String formatDateWithLocale(String text, String toPattern, Locale locale, Context context) {
        return formatDate(text, toPattern, locale, context);
    }

    /** A UTC ISO text in the device's zone. */
    public String convertToLocal(String text) {
        return convertToLocal(text, ISO_DATE_TIME);
    }

    public String convertToLocal(String text, String pattern) {
        return convert(text, pattern, UTC, pattern, TimeZone.getDefault(), Locale.ENGLISH);
    }

    /** An ISO text in the device's zone as UTC. */
    public String convertToUtc(String text) {
        return convert(text, ISO_DATE_TIME, TimeZone.getDefault(), ISO_DATE_TIME, UTC, Locale.ENGLISH);
    }

    public String format(Date date, String pattern, Locale locale) {
        return format(date, pattern, zoneOf(pattern), locale);
    }

    public String format(Date date, String pattern) {
        return format(date, pattern, Locale.getDefault());
    }

    public String formatDate(Date date, String pattern) {
        return format(date, pattern);
    }

    public String formatDate(Date date, String pattern, Locale locale) {
        return format(date, pattern, locale);
    }

    public String formatDate(Date date) {
        return format(date, "dd MMM yyyy");
    }

    public String formatWithLocale(Date date, String pattern, Locale locale) {
        return format(date, pattern, locale);
    }

    public String formatDateWithLocale(Date date, String pattern, Locale locale) {
        return format(date, pattern, locale);
    }

    /** The server's text of a moment given in milliseconds. */
    public String formatTimestamp(long millis) {
        return format(new Date(millis), SERVER_DATE_TIME, Locale.ENGLISH);
    }

    public String formatCurrent(String pattern) {
        return format(new Date(), pattern);
    }

    public String formatCurrentDate(String pattern) {
        return formatCurrent(pattern);
    }

    public String formatNow(String pattern) {
        return formatCurrent(pattern);
    }

    public String getCurrentDate(String pattern) {
        return formatCurrent(pattern);
    }

    public String getCurrentDateTime(String pattern) {
        return formatCurrent(pattern);
    }

    public String formatCurrentDate(String pattern, Locale locale) {
        return format(new Date(), pattern, locale);
    }

    public String formatPattern(String pattern, Locale locale) {
        return formatCurrentDate(pattern, locale);
    }

    public String getCurrentDate(String pattern, Locale locale) {
        return formatCurrentDate(pattern, locale);
    }

    /** Now as "yyyy-MM-dd hh:mm aa"; the date is the text before the first space. */
    public String getCurrentDateTime() {
        return format(new Date(), DATE_TIME, TimeZone.getDefault(), Locale.ENGLISH);
    }

    public String getDateTimeString() {
        return getCurrentDateTime();
    }

    public String getTodaysDate() {
        return getCurrentDateTime();
    }

    /** Now as the server writes it. */
    public String getLocalDateTime() {
        return format(new Date(), SERVER_DATE_TIME, TimeZone.getDefault(), Locale.ENGLISH);
    }

    public String getCurrentTimestamp() {
        return format(new Date(), "dd MMM yyyy, hh:mm aa");
    }

    public Date getCurrentDate() {
        return new Date();
    }

    public int getCurrentDay() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    /** 0 is January. */
    public int getCurrentMonth() {
        return Calendar.getInstance().get(Calendar.MONTH);
    }

    public int getCurrentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /** A server date-time; null when it does not parse. */
    public Date parseDate(String text, Context context) {
        // Task.getTaskDate hands over the date part alone: it is the start of that day.
        return parse(text != null && text.length() == 10 ? text + " 00:00:00" : text, SERVER_DATE_TIME, TimeZone.getDefault());
    }

    public Date getDate(String text, Context context) {
        return parseDate(text, context);
    }

    /** A server date-time written in the zone that is offsetMinutes ahead of UTC. */
    public Date parseDate(String text, long offsetMinutes, Context context) {
        TimeZone zone = new java.util.SimpleTimeZone((int) (offsetMinutes * 60000), "offset");
        return parse(text, SERVER_DATE_TIME, zone);
    }

    /** Shifts a "yyyy-MM-dd hh:mm aa" text by days; a text that does not parse stays as it is. */
    private String shiftDays(String dateTime, int days) {
        Date date = parse(dateTime, DATE_TIME, TimeZone.getDefault());
        if (date == null) return dateTime;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, days);
        return format(calendar.getTime(), DATE_TIME, TimeZone.getDefault(), Locale.ENGLISH);
    }

    /** The Monday of the week of the date, at the same time of day. */
    public String getWeekStart(String dateTime) {
        Date date = parse(dateTime, DATE_TIME, TimeZone.getDefault());
        if (date == null) return dateTime;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int daysFromMonday = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        return shiftDays(dateTime, -daysFromMonday);
    }

    public String getNextWeek(String dateTime) {
        return shiftDays(dateTime, 7);
    }

    public String getPreviousWeek(String dateTime) {
        return shiftDays(dateTime, -7);
    }

    /** Short month name ("Jan") of a "yyyy-MM-dd hh:mm aa" text. */
    public String getMonthName(String dateTime) {
        return convert(dateTime, DATE_TIME, TimeZone.getDefault(), "MMM", TimeZone.getDefault(), Locale.getDefault());
    }

    public String getYear(String dateTime) {
        return convert(dateTime, DATE_TIME, TimeZone.getDefault(), "yyyy", TimeZone.getDefault(), Locale.ENGLISH);
    }

    /** Every day of the month (0 is January). */
    public ArrayList<DateItem> getDatesOfMonth(int month, int year) {
        ArrayList<DateItem> items = new ArrayList<>();
        for (int day = 1, days = getDaysInMonth(month, year); day <= days; day++) {
            items.add(DateItem.create(day, month, year));
        }
        return items;
    }

    public ArrayList<DateItem> getDaysOfMonth(int month, int year) {
        return getDatesOfMonth(month, year);
    }

    public int getDaysInMonth(int month, int year) {
        return new GregorianCalendar(year, month, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public int getCalendarField(Calendar calendar, int field) {
        return calendar.get(field);
    }

    public int getDayOfWeekPosition(Calendar calendar, int field) {
        return getCalendarField(calendar, field);
    }

    /** A slot time of the schedule, e.g. 9, 30 gives "09:30 AM". */
    public String getTimeString(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        return format(calendar.getTime(), "hh:mm aa", TimeZone.getDefault(), Locale.ENGLISH);
    }
}
