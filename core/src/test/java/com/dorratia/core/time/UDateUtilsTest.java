/*
 * Tests UDateUtils: strict multi-pattern parsing, formatting round trips, truncation, day
 * arithmetic, and the starts of week, month and 30-day ranges, including null meaning now.
 */
package com.dorratia.core.time;

import static org.junit.Assert.*;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

public class UDateUtilsTest {

	/**
	 * Single-pattern strict parse with the full date-time layout, so expected values stay
	 * readable.
	 */
	private static Date d(String s) throws ParseException {
		return UDateUtils.parseDate(s, "yyyy-MM-dd HH:mm:ss");
	}

	@Test
	public void parseIsStrictAndFormatRoundTrips() throws Exception {
		// "yyyyMMdd" fails on the dashes (or the leftover text), so the second pattern is the one
		// that parses.
		Date date = UDateUtils.parseDate("2012-03-04 05:06:07", new String[] { "yyyyMMdd", "yyyy-MM-dd HH:mm:ss" });
		assertEquals("2012-03-04 05:06:07", UDateUtils.format(date, "yyyy-MM-dd HH:mm:ss"));
		assertEquals(2012, UDateUtils.getYear(date));
		assertEquals(3, UDateUtils.getMonthOfYear(date));
		assertEquals(4, UDateUtils.getDayOfMonth(date));
		assertNull(UDateUtils.format(null, "yyyy"));
		// Month 13, a short string, trailing text and the empty string must each throw.
		for (String bad : new String[] { "20121301", "2012010", "20120101x", "" }) {
			try {
				UDateUtils.parseDate(bad, "yyyyMMdd");
				fail(bad);
			} catch (ParseException expected) {
			}
		}
	}

	@Test
	public void truncateAndDays() throws Exception {
		Date date = d("2012-03-04 05:06:07");
		assertEquals(d("2012-03-04 00:00:00"), UDateUtils.truncate(date, Calendar.DATE));
		assertEquals(d("2012-03-01 00:00:00"), UDateUtils.truncate(date, Calendar.MONTH));
		// HOUR_OF_DAY keeps the hour and clears minutes and seconds.
		assertEquals(d("2012-03-04 05:00:00"), UDateUtils.truncate(date, Calendar.HOUR_OF_DAY));
		assertEquals(d("2012-03-05 00:00:00"), UDateUtils.getNextDayBeginning(date));
		// Four days back from March 4 in the leap year 2012 lands on February 29.
		assertEquals(d("2012-02-29 05:06:07"), UDateUtils.addDays(date, -4));
		assertTrue(UDateUtils.isSameDay(date, d("2012-03-04 23:59:59")));
		// Same month and day, but a different year, is not the same day.
		assertFalse(UDateUtils.isSameDay(date, d("2011-03-04 05:06:07")));
		assertFalse(UDateUtils.isSameDay(null, date));
		Date copy = UDateUtils.defensiveCopy(date);
		assertEquals(date, copy);
		assertNotSame(date, copy);
		assertNull(UDateUtils.defensiveCopy(null));
	}

	@Test
	public void rangeStarts() throws Exception {
		// 2012-03-04 is a Sunday: its week began on Monday 2012-02-27
		assertEquals(d("2012-02-27 00:00:00"), UDateUtils.getFirstWeekDay(d("2012-03-04 05:06:07")));
		// A Monday maps to its own midnight.
		assertEquals(d("2012-02-27 00:00:00"), UDateUtils.getFirstWeekDay(d("2012-02-27 00:00:01")));
		assertEquals(d("2012-03-01 00:00:00"), UDateUtils.getFirstMonthDay(d("2012-03-31 23:00:00")));
		assertEquals(d("2012-02-04 00:00:00"), UDateUtils.getFirstDayOfLatest30Days(d("2012-03-04 05:06:07")));
		Date now = new Date();
		// null means now, so adding the 29 days back returns to today.
		assertTrue(UDateUtils.isSameDay(now, UDateUtils.addDays(UDateUtils.getFirstDayOfLatest30Days(null), 29)));
		assertFalse(UDateUtils.getFirstMonthDay(null).after(now));
	}
}
