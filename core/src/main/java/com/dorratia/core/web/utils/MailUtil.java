/*
 * Checks whether a string has the shape of an e-mail address, using a single precompiled pattern
 * that is matched against the trimmed input.
 */
package com.dorratia.core.web.utils;

import java.util.regex.Pattern;

/**
 * 电子邮件工具.
 */
public class MailUtil {
	/**
	 * Local part: dot-separated runs of allowed symbols. Domain: labels that start and end
	 * alphanumeric, then a top-level domain of at least two letters, so "zhang@localhost" fails.
	 */
	private static final Pattern EMAIL = Pattern.compile(
			"[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+(\\.[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+)*"
			+ "@[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?(\\.[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?)*\\.[A-Za-z]{2,}");

	private MailUtil() {
	}

	/**
	 * 是否形如 name@domain.tld 的地址.
	 */
	public static boolean verifyEmail(String email) {
		return email != null && EMAIL.matcher(email.trim()).matches();
	}
}
