/*
 * Tree node that names one template by its code and by the type of its parent group. Each call to
 * getTemplate or getName asks ReportingTemplateManager again, so nothing is cached, and a failed
 * lookup makes getTemplate return null.
 */
package com.dorratia.reporting.designer.model;

import com.dorratia.reporting.templates.IReportingTemplate;
import com.dorratia.reporting.templates.ReportingTemplateManager;
import com.dorratia.reporting.templates.TemplateType;

/**
 * Tree node of one template. It keeps only the code and looks the template up on use, so it
 * always finds the current one (a saved user copy, or the built-in one after recovery).
 */
public class TemplateItem {

	private final TemplateGroup group;

	private final String code;

	public TemplateItem(TemplateGroup group, String code) {
		this.group = group;
		this.code = code;
	}

	public TemplateGroup getGroup() {
		return group;
	}

	/**
	 * The type always comes from the group, so every item in a group looks templates up under the
	 * same type.
	 */
	public TemplateType getType() {
		return group.getType();
	}

	public TemplateType getTemplateType() {
		return getType();
	}

	/**
	 * The template of this code, or null when none is found.
	 */
	public IReportingTemplate getTemplate() {
		return ReportingTemplateManager.findTemplate(code, getType());
	}

	/**
	 * The template's display name, or the code when it has none.
	 */
	public String getName() {
		// The template is looked up once and kept in a local. A missing template or display name
		// falls back to the code, so code "et_none" with no template gives "et_none".
		IReportingTemplate template = getTemplate();
		return template == null || template.getDisplayName() == null ? code : template.getDisplayName();
	}

	public String getLabel() {
		return getName();
	}
}
