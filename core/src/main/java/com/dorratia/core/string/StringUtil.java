/*
 * Null-tolerant static string predicates and cleaners; each method checks for null before touching
 * the string.
 */
package com.dorratia.core.string;

import java.util.regex.Pattern;

/**
 * 字符串工具. 所有方法都接受 null.
 */
public class StringUtil {
	/**
	 * Optional sign, then either digits with an optional fraction ("12", "12.") or a fraction
	 * alone (".5"); matches() requires the whole string.
	 */
	private static final Pattern NUMBER = Pattern.compile("[+-]?(\\d+(\\.\\d*)?|\\.\\d+)");

	private StringUtil() {
	}

	/** null 或长度为 0 */
	public static boolean isEmptyOrNull(String s) {
		return s == null || s.length() == 0;
	}

	/** 含有空白以外的字符 */
	public static boolean isNotBlank(String s) {
		return s != null && !s.isBlank();
	}

	/** null 变为 "" */
	public static String nullToEmpty(String s) {
		return s == null ? "" : s;
	}

	/** "" 变为 null */
	public static String emptyToNull(String s) {
		return isEmptyOrNull(s) ? null : s;
	}

	/** 两者都为 null 时相等 */
	public static boolean equals(String s1, String s2) {
		return s1 == null ? s2 == null : s1.equals(s2);
	}

	/** 忽略大小写比较, 两者都为 null 时相等 */
	public static boolean equalsIgnoreCase(String s1, String s2) {
		return s1 == null ? s2 == null : s1.equalsIgnoreCase(s2);
	}

	/** null 与 "" 视为相同 */
	public static boolean equalsIgnoreNullEmpty(String s1, String s2) {
		return nullToEmpty(s1).equals(nullToEmpty(s2));
	}

	/** s 含有 part; 任何一个为 null 时为 false */
	public static boolean contains(String s, String part) {
		return s != null && part != null && s.contains(part);
	}

	/** 非空且只含 0-9 */
	public static boolean isDigitsOnly(String s) {
		if (isEmptyOrNull(s)) {
			return false;
		}
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// Only ASCII 0-9 pass; other Unicode digits are rejected.
			if (c < '0' || c > '9') {
				return false;
			}
		}
		return true;
	}

	/** 可以转换为 int (Integer.valueOf 不会出错) */
	public static boolean isInteger(String s) {
		if (isEmptyOrNull(s)) {
			return false;
		}
		try {
			// "+5" and "-3" pass; "2147483648" overflows and " 5" has a space, so both return
			// false.
			Integer.parseInt(s);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** 十进制数, 如 "12", "-3", "12.50", ".5"; 不接受空白、货币符号和指数 */
	public static boolean isNumber(String s) {
		// "12." is accepted, while "." and "1e3" are not.
		return s != null && NUMBER.matcher(s).matches();
	}

	/** 去掉所有的回车、换行符 */
	public static String removeLineCharacters(String s) {
		if (s == null) {
			return null;
		}
		return s.replace("\r", "").replace("\n", "");
	}

	/**
	 * 去掉末尾的回车、换行符.
	 *
	 * @param withWhitespace 为 true 时末尾夹杂的空白(空格、制表符等)也一并去掉
	 */
	public static String removeTrailingLineCharacters(String s, boolean withWhitespace) {
		if (s == null) {
			return null;
		}
		int end = s.length();
		// Scans back from the end. For example, "ab \r\n" becomes "ab " when withWhitespace is
		// false, because the space stops the scan, and "ab" when it is true.
		while (end > 0) {
			char c = s.charAt(end - 1);
			if (c == '\r' || c == '\n' || (withWhitespace && Character.isWhitespace(c))) {
				end--;
			} else {
				break;
			}
		}
		return s.substring(0, end);
	}
}
