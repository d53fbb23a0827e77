/*
 * Preference keys for the used express templates and the default one.
 */
package com.dorratia.reporting.templates.preferences;

public final class ReportingTemplatesPreferences {
	public static final String P_USED_EXPRESS_TEMPLATES = "usedExpressTemplates";
	public static final String P_DEFAULT_EXPRESS_TEMPLATE = "defaultExpressTemplate";
}
