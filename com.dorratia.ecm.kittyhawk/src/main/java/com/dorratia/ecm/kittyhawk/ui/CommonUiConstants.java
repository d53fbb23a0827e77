/*
 * Shared command IDs: show-preferences with its page-ID parameter name, and open-browser.
 */
package com.dorratia.ecm.kittyhawk.ui;

public class CommonUiConstants {
	public static final String CMD_SHOW_PREF_PAGE = "com.dorratia.solarrcp.commands.showpreferenceson";
	public static final String CMD_PARAM_PREF_PAGE_ID = "PreferencePageId";

	public static final String CMD_OPEN_BROWSER = "com.dorratia.ecm.commands.OpenBrowser";
}
