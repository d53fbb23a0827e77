/*
 * A base for table columns that show dates. Each call formats with the pattern given at
 * construction, or with "yyyy-MM-dd HH:mm:ss" by default.
 */
package com.dorratia.base.swt.widgets.uatreetable;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A column that shows dates, formatted with a SimpleDateFormat pattern.
 */
public abstract class AbstractDateTimeField<T> extends AbstractField<T> {

	private String pattern;

	/**
	 * Formats as "yyyy-MM-dd HH:mm:ss".
	 */
	public AbstractDateTimeField() {
		this("yyyy-MM-dd HH:mm:ss");
	}

	public AbstractDateTimeField(String pattern) {
		this.pattern = pattern;
	}

	/**
	 * The date in this column's pattern; null gives "".
	 */
	protected String format(Date date) {
		// A new SimpleDateFormat per call keeps calls from sharing formatter state. It formats in
		// the default time zone and locale.
		return date == null ? "" : new SimpleDateFormat(pattern).format(date);
	}
}
