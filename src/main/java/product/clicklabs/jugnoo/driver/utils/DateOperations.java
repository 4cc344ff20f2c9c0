package product.clicklabs.jugnoo.driver.utils;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reads the server's dates (UTC, ISO 8601 or "yyyy-MM-dd HH:mm:ss") and writes them for display in
 * local time.
 */
public class DateOperations {

	private static final String LOCAL_FORMAT = "yyyy-MM-dd HH:mm:ss";
	private static final String DATE_FORMAT = "dd MMM yyyy";
	private static final String DATE_TIME_FORMAT = "dd MMM yyyy, hh:mm a";
	private static final String TIME_FORMAT = "hh:mm a";

	private static final String[] UTC_PATTERNS = {"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ss'Z'"};
	private static final String[] LOCAL_PATTERNS = {LOCAL_FORMAT, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd", DATE_TIME_FORMAT, DATE_FORMAT};

	/**
	 * Parses a date in any of the known forms; ISO forms ending in 'Z' are UTC, the rest local.
	 * Returns null for text it cannot read.
	 */
	private static Date parse(String text) {
		if (text == null) {
			return null;
		}
		String value = text.trim();
		for (String pattern : UTC_PATTERNS) {
			Date date = tryParse(value, pattern, TimeZone.getTimeZone("UTC"));
			if (date != null) {
				return date;
			}
		}
		for (String pattern : LOCAL_PATTERNS) {
			Date date = tryParse(value, pattern, TimeZone.getDefault());
			if (date != null) {
				return date;
			}
		}
		return null;
	}

	private static Date tryParse(String value, String pattern, TimeZone timeZone) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
		format.setTimeZone(timeZone);
		format.setLenient(false);
		try {
			return format.parse(value);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * Formats the date read from text; text that is not a date is returned as it is.
	 */
	private static String format(String text, String pattern) {
		Date date = parse(text);
		if (date == null) {
			return text == null ? "" : text;
		}
		return new SimpleDateFormat(pattern, Locale.ENGLISH).format(date);
	}

	/** Server date to local "yyyy-MM-dd HH:mm:ss". */
	public static String convertToLocal(String utcDate) {
		return format(utcDate, LOCAL_FORMAT);
	}

	public static String convertToLocalTime(String utcDate) {
		return convertToLocal(utcDate);
	}

	public static String toLocalTime(String utcDate) {
		return convertToLocal(utcDate);
	}

	public static String parseDate(String date) {
		return convertToLocal(date);
	}

	/** Server date to local "dd MMM yyyy". */
	public static String convertDate(String date) {
		return formatDate(date);
	}

	public static String formatDate(String date) {
		return format(date, DATE_FORMAT);
	}

	public static String formatDateTime(String date) {
		return format(date, DATE_TIME_FORMAT);
	}

	public static String formatDateTime(String date, Context context) {
		return formatDateTime(date);
	}

	public static String formatDisplayTime(String date) {
		return formatDateTime(date);
	}

	public static String formatChatTime(String date) {
		return format(date, TIME_FORMAT);
	}

	public static String getTodayDate() {
		return new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH).format(new Date());
	}

	/**
	 * The current week, Monday to Sunday, e.g. "07 Dec - 13 Dec".
	 */
	public static String currentDateRange() {
		SimpleDateFormat format = new SimpleDateFormat("dd MMM", Locale.ENGLISH);
		Calendar calendar = Calendar.getInstance();
		calendar.setFirstDayOfWeek(Calendar.MONDAY);
		calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		String start = format.format(calendar.getTime());
		calendar.add(Calendar.DAY_OF_MONTH, 6);
		return start + " - " + format.format(calendar.getTime());
	}
}
