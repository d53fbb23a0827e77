/*
 * Null-tolerant BigDecimal helpers: missing or unreadable values become the shared ZERO, so
 * callers can do arithmetic and comparisons without null checks.
 */
package com.dorratia.core.utils;

import java.math.BigDecimal;

/**
 * BigDecimal 工具. getBigDecimal 从不返回 null.
 */
public class BigDecimalUtil {
	public static final BigDecimal ZERO = BigDecimal.ZERO;

	private BigDecimalUtil() {
	}

	/** null 变为 0 */
	public static BigDecimal getBigDecimal(BigDecimal value) {
		return value == null ? ZERO : value;
	}

	/**
	 * 把文本转为数值; 首尾空白忽略; null、空白或不是数字时为 0.
	 */
	public static BigDecimal getBigDecimal(String text) {
		if (text == null || text.isBlank()) {
			return ZERO;
		}
		try {
			// Leading and trailing whitespace is trimmed. Any text that the BigDecimal constructor
			// rejects, such as "12,5x", yields 0 instead of an exception.
			return new BigDecimal(text.trim());
		} catch (NumberFormatException e) {
			return ZERO;
		}
	}

	/** 按数值比较 (不比较精度), null 当作 0 */
	public static boolean equalsIgnoreNull(BigDecimal v1, BigDecimal v2) {
		// compareTo ignores scale, so 1.5 equals 1.50, and null equals 0.00.
		return getBigDecimal(v1).compareTo(getBigDecimal(v2)) == 0;
	}
}
