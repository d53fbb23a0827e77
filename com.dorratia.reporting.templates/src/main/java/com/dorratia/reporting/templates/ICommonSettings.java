/*
 * Constants shared across the plug-in: the extension point ID, the element and attribute names
 * read from its contributions, and the root folder under which template folders and list files are
 * resolved.
 */
package com.dorratia.reporting.templates;

public interface ICommonSettings {
	
	String EXTENSION_ID_TEMPLATE_REPOSITORY = "com.dorratia.reporting.templates.repository";
	String ELEMENT_TEMPLATE_INFO = "templateInfo";
	String ATTR_TYPE = "type";
	String ATTR_ISBUILTIN = "isBuiltin";
	
	// template list file name
	String TEMPLATE_LIST_FILE = "/reporting_template_list.xml";
	
	// template folder
	String REPORTING_TEMPLATES_FOLDER = "/reporting_templates";
	String EXT_EXPRESS_TEMPLATE_FOLDER = "/ext_express_templates";

}
