/*
 * Contract for a reporting template: a code, display name and type, plus a settable locator that
 * resolves its files.
 */
package com.dorratia.reporting.templates;

/**
 * <p>定义模板对象接口。</p>
 */
public interface IReportingTemplate {
	
	/**
	 * 模板编号
	 */
	public String getCode();

	/**
	 * 模板定位器
	 */
	public ITemplateLocator getLocator();

	public void setLocator(ITemplateLocator locator);
	
	public String getDisplayName();
	
	public TemplateType getTemplateType();

}
