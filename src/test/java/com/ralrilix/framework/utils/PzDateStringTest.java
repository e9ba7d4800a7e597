/*
 * Checks PzDate's test of whether now falls within a start and end date given as strings, and
 * PzString's emptiness test. The dates are built relative to the current clock, so the results do
 * not depend on the day the test runs.
 */
package com.ralrilix.framework.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PzDateStringTest {

	/**
	 * One day in milliseconds, added to the current time by at().
	 */
	private static final long DAY = 24 * 3600 * 1000L;

	@Test
	public void todayIsBetweenDatesThatSpanItWithTheEndDayWhole() {
		assertTrue(PzDate.isTodayBetweenDates(at(-DAY, "yyyy-MM-dd HH:mm:ss"), at(DAY, "yyyy-MM-dd HH:mm:ss")));
		assertFalse(PzDate.isTodayBetweenDates(at(-3 * DAY, "yyyy-MM-dd HH:mm:ss"), at(-DAY, "yyyy-MM-dd HH:mm:ss")));
		// With date-only strings the end is today itself, yet now still counts as inside, so the
		// end day is taken whole rather than as its midnight.
		assertTrue(PzDate.isTodayBetweenDates(at(-DAY, "yyyy-MM-dd"), at(0, "yyyy-MM-dd")));
		// An empty start date yields false rather than an exception.
		assertFalse(PzDate.isTodayBetweenDates("", at(DAY, "yyyy-MM-dd")));
	}

	@Test
	public void nullEmptyAndTheTextNullAreEmpty() {
		assertTrue(PzString.isEmptyOrNullOrStringNull(null));
		assertTrue(PzString.isEmptyOrNullOrStringNull(""));
		assertTrue(PzString.isEmptyOrNullOrStringNull("null"));
		assertFalse(PzString.isEmptyOrNullOrStringNull("nulle"));
	}

	/**
	 * Locale.US keeps the digits and pattern output fixed whatever the default locale is.
	 */
	private static String at(long fromNow, String pattern) {
		return new SimpleDateFormat(pattern, Locale.US).format(new Date(System.currentTimeMillis() + fromNow));
	}
}
