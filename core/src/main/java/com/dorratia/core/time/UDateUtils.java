/*
 * Date helpers in the default time zone and locale: every method first goes through toCalendar,
 * which turns a null date into the current time. The range-start methods (next day, week, month,
 * last 30 days) build on truncate with Calendar.DATE or Calendar.MONTH, and addDays then shifts by
 * whole days. parseDate tries patterns strictly and in order, and format is its inverse for the
 * same pattern.
 */
package com.dorratia.core.time;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具. 取"某段时间开始"的方法都返回那一天的零点; 参数为 null 时指现在.
 */
public class UDateUtils {

	private UDateUtils() {
	}

	/**
	 * Calendar.getInstance uses the default time zone and locale, so every field read or set below
	 * depends on them. A null date stands for the moment of the call.
	 */
	private static Calendar toCalendar(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date == null ? new Date() : date);
		return c;
	}

	/** null 安全的拷贝 */
	public static Date defensiveCopy(Date date) {
		return date == null ? null : new Date(date.getTime());
	}

	/** 按模式格式化; date 为 null 时返回 null */
	public static String format(Date date, String pattern) {
		return date == null ? null : new SimpleDateFormat(pattern).format(date);
	}

	/** 按模式严格解析, 整个字符串都要符合 */
	public static Date parseDate(String text, String pattern) throws ParseException {
		// Wrapping the pattern in a one-element array keeps a single strict parsing path.
		return parseDate(text, new String[] { pattern });
	}

	/** 依次按各模式严格解析, 取第一个能完整解析的结果 */
	public static Date parseDate(String text, String[] patterns) throws ParseException {
		if (text == null || patterns == null) {
			throw new ParseException("Unable to parse the date: " + text, 0);
		}
		// Patterns are tried in array order, and the first full match wins; an empty array falls
		// straight through to the exception.
		for (String pattern : patterns) {
			SimpleDateFormat fmt = new SimpleDateFormat(pattern);
			// With leniency off, out-of-range fields are rejected instead of rolled over, so month
			// 13 in "20121301" fails rather than becoming January of the next year.
			fmt.setLenient(false);
			ParsePosition pos = new ParsePosition(0);
			// This parse overload returns null on failure instead of throwing, and advances pos
			// only over the text it consumed.
			Date date = fmt.parse(text, pos);
			// The index check rejects text with a tail: "20120101x" parsed with yyyyMMdd stops at
			// index 8 of 9, so it is refused.
			if (date != null && pos.getIndex() == text.length()) {
				return date;
			}
		}
		throw new ParseException("Unable to parse the date: " + text, 0);
	}

	/**
	 * 截去比 field 小的部分, 如 Calendar.DATE 得到当天零点, Calendar.MONTH 得到当月1日零点.
	 */
	public static Date truncate(Date date, int field) {
		if (date == null) {
			throw new IllegalArgumentException("The date must not be null");
		}
		Calendar c = toCalendar(date);
		// The cases fall through on purpose, and each one clears its own smaller field and every
		// field below it. For example, MONTH on 2012-03-04 05:06:07 sets day 1, hour 0, minute 0,
		// second 0 and millisecond 0, giving 2012-03-01 00:00:00.
		switch (field) {
		case Calendar.YEAR:
			c.set(Calendar.MONTH, Calendar.JANUARY);
		case Calendar.MONTH:
			c.set(Calendar.DAY_OF_MONTH, 1);
		case Calendar.DATE:
			c.set(Calendar.HOUR_OF_DAY, 0);
		// HOUR_OF_DAY and HOUR both keep the hour and clear only minutes and smaller fields.
		case Calendar.HOUR_OF_DAY:
		case Calendar.HOUR:
			c.set(Calendar.MINUTE, 0);
		case Calendar.MINUTE:
			c.set(Calendar.SECOND, 0);
		case Calendar.SECOND:
			c.set(Calendar.MILLISECOND, 0);
			break;
		default:
			throw new IllegalArgumentException("The field " + field + " is not supported");
		}
		return c.getTime();
	}

	/** 加减天数 */
	public static Date addDays(Date date, int days) {
		Calendar c = toCalendar(date);
		c.add(Calendar.DATE, days);
		return c.getTime();
	}

	/** 下一天的零点 */
	public static Date getNextDayBeginning(Date date) {
		// toCalendar(date).getTime() turns null into now before truncate, which rejects null.
		// Truncating first makes the result midnight: 2012-03-04 05:06:07 gives 2012-03-05
		// 00:00:00.
		return addDays(truncate(toCalendar(date).getTime(), Calendar.DATE), 1);
	}

	/** 所在周的星期一零点 (按中国习惯, 一周从星期一开始) */
	public static Date getFirstWeekDay(Date date) {
		Calendar c = toCalendar(truncate(toCalendar(date).getTime(), Calendar.DATE));
		// DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so (dow+5)%7 counts days since Monday.
		// Monday gives (2+5)%7=0, and Sunday gives (1+5)%7=6, which steps 2012-03-04 back to
		// 2012-02-27.
		int back = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
		c.add(Calendar.DATE, -back);
		return c.getTime();
	}

	/** 所在月1日零点 */
	public static Date getFirstMonthDay(Date date) {
		return truncate(toCalendar(date).getTime(), Calendar.MONTH);
	}

	/** 包括当天在内的最近30天的第一天零点, 即29天前的零点 */
	public static Date getFirstDayOfLatest30Days(Date date) {
		// Today plus the 29 days before it make 30 days: 2012-03-04 05:06:07 gives 2012-02-04
		// 00:00:00.
		return addDays(truncate(toCalendar(date).getTime(), Calendar.DATE), -29);
	}

	/** 是否同一天; 有一个为 null 时为 false */
	public static boolean isSameDay(Date d1, Date d2) {
		if (d1 == null || d2 == null) {
			return false;
		}
		Calendar c1 = toCalendar(d1);
		Calendar c2 = toCalendar(d2);
		// Two dates in the same year can only match on DAY_OF_YEAR if the ERA also matches.
		return c1.get(Calendar.ERA) == c2.get(Calendar.ERA) && c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
				&& c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
	}

	public static int getYear(Date date) {
		return toCalendar(date).get(Calendar.YEAR);
	}

	/** 月份, 1 到 12 */
	public static int getMonthOfYear(Date date) {
		// Calendar.MONTH is zero-based (JANUARY is 0), hence the +1.
		return toCalendar(date).get(Calendar.MONTH) + 1;
	}

	/** 月中的日, 1 到 31 */
	public static int getDayOfMonth(Date date) {
		return toCalendar(date).get(Calendar.DAY_OF_MONTH);
	}
}
