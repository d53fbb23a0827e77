/*
 * String keys for print background, ad and template root settings of express templates.
 */
package com.dorratia.reporting.templates.express.model;

public final class JrExpressTemplateSettings {
	public static final String PARA_PRINT_BACKGROUND = "printBackground";
	public static final String PARA_AD = "ad";
	public static final String PARA_TEMPLATE_ROOT = "templatesRoot";
}
