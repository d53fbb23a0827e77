/*
 * Builds the URLs of the Taobao login, trade and archive sites, each from a fixed host plus a
 * path, unless ecm.taobao.url overrides the host for all three. It also recognises the login page
 * by host and path.
 */
package com.dorratia.ecm.sci.taobao.internal.core;

import com.dorratia.core.string.StringUtil;

/**
 * 淘宝网的地址。
 * <p>
 * The system property ecm.taobao.url (for example http://127.0.0.1:8090) sends the login, trade and
 * archive requests to that one server; unset, they go to the Taobao hosts.
 */
public final class TaobaoSite {

	public static final String URL_PROPERTY = "ecm.taobao.url";

	private static final String LOGIN_PAGE = "/member/login.jhtml";

	public static String login(String path) {
		return url("https://login.taobao.com", path);
	}

	public static String trade(String path) {
		return url("http://trade.taobao.com", path);
	}

	public static String tradeArchive(String path) {
		return url("http://tradearchive.taobao.com", path);
	}

	/**
	 * Whether a request for host (host[:port]) and path ended on the login page.
	 */
	public static boolean isLoginPage(String host, String path) {
		String login = login("");
		// Compares the host:port that follows :// in the login base, ignoring case, so with the
		// property set it is the override's host and port.
		return StringUtil.equalsIgnoreCase(host, login.substring(login.indexOf("://") + 3))
				&& path != null && path.startsWith(LOGIN_PAGE);
	}

	private static String url(String site, String path) {
		String base = System.getProperty(URL_PROPERTY);
		if (StringUtil.isEmptyOrNull(base)) {
			return site + path;
		}
		// A trailing slash on the base is dropped, so a base of host/ with the path /a gives
		// host/a, not host//a.
		return (base.endsWith("/") ? base.substring(0, base.length() - 1) : base) + path;
	}
}
