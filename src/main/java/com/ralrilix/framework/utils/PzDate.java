package com.ralrilix.framework.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class PzDate {

	private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
	private static final String DATE = "yyyy-MM-dd";

	/**
	 * Milliseconds since the epoch, or -1 when the date does not match the format
	 */
	public static long convertDateToMillisec(String date, SimpleDateFormat format) {
		try {
			return format.parse(date).getTime();
		} catch (ParseException e) {
			PzLog.e("PzDate: cannot read " + date + ": " + e.getMessage());
			return -1;
		}
	}

	/**
	 * 83000 gives "1:23"
	 */
	public static String convertMillisecToMinutesSeconds(int millisec) {
		int seconds = millisec / 1000;
		return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
	}

	/**
	 * ("2012-05-31", "yyyy-MM-dd", "dd/MM") gives "31/05". A date that does not match inPattern is
	 * returned as it is, null stays null.
	 */
	public static String getFormattedDateFromString(String date, String inPattern, String outPattern) {
		if (date == null) {
			return null;
		}
		try {
			return new SimpleDateFormat(outPattern).format(new SimpleDateFormat(inPattern).parse(date));
		} catch (ParseException e) {
			PzLog.e("PzDate: cannot read " + date + " as " + inPattern);
			return date;
		}
	}

	public static String getNowString(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	/**
	 * Whether now is from start to end. Dates are "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd" (an end
	 * day is included whole); a missing or unreadable date gives false.
	 */
	public static boolean isTodayBetweenDates(String startDate, String endDate) {
		Date start = parse(startDate, false);
		Date end = parse(endDate, true);
		Date now = new Date();
		return start != null && end != null && !now.before(start) && !now.after(end);
	}

	private static Date parse(String date, boolean endOfDay) {
		if (date == null) {
			return null;
		}
		try {
			return new SimpleDateFormat(DATE_TIME, Locale.US).parse(date);
		} catch (ParseException e) {
			try {
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(new SimpleDateFormat(DATE, Locale.US).parse(date));
				if (endOfDay) {
					calendar.add(Calendar.DAY_OF_MONTH, 1);
					calendar.add(Calendar.MILLISECOND, -1);
				}
				return calendar.getTime();
			} catch (ParseException e2) {
				PzLog.e("PzDate: cannot read the date " + date);
				return null;
			}
		}
	}
}
