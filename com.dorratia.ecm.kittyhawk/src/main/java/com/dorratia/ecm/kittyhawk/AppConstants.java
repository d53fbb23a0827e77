package com.dorratia.ecm.kittyhawk;

/**
 * Addresses the program opens or polls. The site is a placeholder: the product's own addresses
 * are not known.
 */
public final class AppConstants {

	private AppConstants() {
	}

	public static final String HOMEPAGE_URL = "http://www.example.com/kittyhawk/";

	public static final String HELP_URL = HOMEPAGE_URL + "help/";

	public static final String FEEDBACK_URL = HOMEPAGE_URL + "feedback/";

	public static final String LICENSE_STATEMENT_URL = HOMEPAGE_URL + "license/statement.html";

	public static final String LICENSE_INFO_URL = HOMEPAGE_URL + "license/";

	/**
	 * Polled by the news notifier.
	 */
	public static final String newsUrl = HOMEPAGE_URL + "news/";

	/**
	 * A bare address: it is the scheme-specific part of a mailto URI.
	 */
	public static final String REGISTRATION_MAIL_ADDRESS = "register@example.com";
}
