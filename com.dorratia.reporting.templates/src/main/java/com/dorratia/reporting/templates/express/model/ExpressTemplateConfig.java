/*
 * Holds the express templates that XStream serializes under supportedExpressPrint. Adding removes
 * any template with the same code first, ignoring case, so codes added this way stay unique.
 */
package com.dorratia.reporting.templates.express.model;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.dorratia.core.string.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@XStreamAlias("expressTemplateConfig")
public class ExpressTemplateConfig {

	@XStreamAlias("supportedExpressPrint")
	private List<ExpressPrintTemplate> supportedExpressPrint = new ArrayList<>();

	public void addSupportedExpress(ExpressPrintTemplate supportedExpress) {
		// Existing "SF" is dropped when "sf" is added, and the new entry goes to the end of the
		// list.
		removeSupportedExpress(supportedExpress.getCode());
		this.supportedExpressPrint.add(supportedExpress);
	}

	/**
	 * Matches by equals, which ExpressPrintTemplate does not override, so only this exact instance
	 * is removed.
	 */
	public void removeSupportedExpress(ExpressPrintTemplate expressTemplate) {
		this.supportedExpressPrint.remove(expressTemplate);
	}

	public void removeSupportedExpress(String expressTemplateCode) {
		for (Iterator iterator = supportedExpressPrint.iterator(); iterator.hasNext();) {
			ExpressPrintTemplate et = (ExpressPrintTemplate) iterator.next();
			if (StringUtil.equalsIgnoreCase(et.getCode(), expressTemplateCode)) {
				iterator.remove();
			}
		}
	}

	/**
	 * Returns the live list, and direct additions to it skip the code check.
	 */
	public List<ExpressPrintTemplate> getSupportedExpressPrint() {
		return this.supportedExpressPrint;
	}
}
