package com.dorratia.ecm.sci.taobao.internal.core;

import com.dorratia.core.time.UDateUtils;
import com.dorratia.ecm.sci.connector.filters.GetOrdersRequestFilter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.time.DateUtils;
import org.apache.commons.lang.time.FastDateFormat;

/**
 * Helper functions for the Taobao HTTP requests.
 */
public final class TaobaoHttpUtils {
	
	/**
	 * Reads the whole stream as text and closes it.
	 * 
	 * @param is InputStream
	 * @param charset charset of the stream
	 * @return String
	 * @throws IOException
	 */
	public static String readText(InputStream is, String charset) throws IOException {
		StringBuilder buf = new StringBuilder();
		BufferedReader br = null;
		
		try {
			String s = "";
			// Lines are rejoined with "\n" whatever the original separators, and a trailing "\n"
			// is always added. For example, "a\r\nb" becomes "a\nb\n".
			br = new BufferedReader(new InputStreamReader(is, charset));
			while ((s = br.readLine()) != null) {
				buf.append(s).append("\n");
			}
		} finally {
			// The stream is closed even when reading fails.
			if (is != null) is.close();
		}

		return buf.toString();
	}
	
	/**
	 * Decodes a URL encoded value as UTF-8 and then unescapes Java escapes.
	 * 
	 * @param encodedText
	 * @return String
	 */
	public static String decodeUrlText(String encodedText) {
		String decoded = null;
		if (encodedText == null) return null;
		
		try {
			// URL decoding first
			decoded = URLDecoder.decode(encodedText, "UTF-8");
			// then Java unescaping
			decoded = StringEscapeUtils.unescapeJava(decoded);
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported by the JVM, so this branch is not expected to run.
			throw new RuntimeException(e);
		}
		
		return decoded;
	}

	/**
	 * Splits a date range into one range per calendar year.
	 * 
	 * @param startDate
	 * @param endDate
	 * @return List<DateRange>
	 */
	public static List<DateRange> splitByYear(Date startDate, Date endDate) {
		List<DateRange> list = new ArrayList<DateRange>();
		
		int startYear = UDateUtils.getYear(startDate);
		int endYear = UDateUtils.getYear(endDate);
		
		Date beginDate = new Date(startDate.getTime());
		Date endOfYear;
		// A start year after the end year yields an empty list. A range running from November of
		// one year to March two years later yields three ranges.
		while (startYear <= endYear) {
			if (startYear == endYear) {
				endOfYear = new Date(endDate.getTime());
			} else {
				Calendar c = Calendar.getInstance();
				c.set(startYear, Calendar.DECEMBER, 31, 23, 59, 59);	// December 31
				c.set(Calendar.MILLISECOND, 999);
				endOfYear = c.getTime();
			}
			
			list.add(new DateRange(beginDate, endOfYear));

			startYear++;
			
			Calendar c = Calendar.getInstance();
			c.set(startYear, Calendar.JANUARY, 1, 0, 0, 0);
			c.set(Calendar.MILLISECOND, 0);
			beginDate = c.getTime();
		}
		
		return list;
	}
	
	/**
	 * Normalizes the creation time range of the filter to whole hours;
	 * a missing end becomes the start of tomorrow.
	 * 
	 * @param filter
	 */
	public static void normalizeDateRange(GetOrdersRequestFilter filter) {
		Date from = filter.getCreateTimeFrom();
		
		if (from == null) return;
		
		// The start is truncated and the end rounded to the hour. For example, 10:40 becomes 10:00
		// as a start but 11:00 as an end.
		filter.setCreateTimeFrom(DateUtils.truncate(from, Calendar.HOUR));
		
		Date to = filter.getCreateTimeTo();
		if (to == null)
			filter.setCreateTimeTo(TaobaoHttpUtils.startOfNextDay(null));
		else
			filter.setCreateTimeTo(DateUtils.round(to, Calendar.HOUR));
		
		// Ensures the end is never before the start, for example when the caller passed an end
		// earlier than the start.
		if (filter.getCreateTimeTo().before(filter.getCreateTimeFrom())) {
			filter.setCreateTimeTo(filter.getCreateTimeFrom());
		}
	}
	
	/**
	 * Computes the start of the day after the given date.
	 * @param date base date, today if null
	 * @return Date
	 */
	public static Date startOfNextDay(Date date) {
		if (date == null) {
			date = new Date();
		}
		// Midnight in the default time zone.
		return DateUtils.addDays(DateUtils.truncate(date, Calendar.DATE), 1);
	}
	
	/**
	 * Default start date for requesting orders: the day after 90 days ago.
	 * 
	 * @return Date
	 */
	public static Date defaultStartDate() {
		// If today is day D, this returns midnight at the start of day D-89.
		return startOfNextDay(DateUtils.addDays(new Date(), -90));
	}
	
	/**
	 * Default start date for requesting orders as text.
	 * 
	 * @return String formatted as yyyy-MM-dd
	 */
	public static String defaultStartDateText() {
		FastDateFormat format;
		
		Date d = TaobaoHttpUtils.defaultStartDate();
		format = FastDateFormat.getInstance("yyyy-MM-dd");
		return format.format(d);
	}
}
