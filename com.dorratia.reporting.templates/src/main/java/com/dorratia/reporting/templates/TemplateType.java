/*
 * Lists the reporting template kinds and derives each kind's relative paths, both from its folder
 * name and from its constant name.
 */
package com.dorratia.reporting.templates;

import java.util.EnumSet;

/**
 * <p>Reporting template type.</p>
 */
public enum TemplateType { 
	EXPRESS("express_templates"), 
	DELIVERY_ORDER("delivery_order_templates");
	
	private String templateFolderName;
	
	private TemplateType(String templateFolderName) { 
		this.templateFolderName = templateFolderName;
	}
	
	public String getTemplateFolderPath() { 
		return ICommonSettings.REPORTING_TEMPLATES_FOLDER + "/" + getTemplateFolderName();
	}
	
	private String getTemplateFolderName() { 
		return this.templateFolderName;
	}
	
	public String getTemplateListFilePath() { 
		return ICommonSettings.REPORTING_TEMPLATES_FOLDER + "/" + getTemplateListFileName();
	}
	
	public String getTemplateListFileName() { 
		// Built from the constant name: EXPRESS gives express_template_list.xml, which
		// getTemplateListFilePath places at /reporting_templates/express_template_list.xml.
		return toString().toLowerCase() + "_template_list.xml";
	}
	
	/**
	 * Matching ignores case and yields null for a null or unknown value.
	 */
	public static TemplateType getByValue(String value) {
		TemplateType result = null;
		for (TemplateType t : EnumSet.allOf(TemplateType.class)) {
			if (t.toString().equalsIgnoreCase(value)) {
				result = t;
			}
		}
		return result;
	}

}
