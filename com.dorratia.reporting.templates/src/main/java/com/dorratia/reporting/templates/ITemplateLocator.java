package com.dorratia.reporting.templates;

import java.net.URL;

/**
 * 模板定位器接口
 *
 */
public interface ITemplateLocator {
	
	/**
	 * <p>根据模板文件获得模板定位符。</p>
	 */
	public URL getTemplateLocation(String templateFile);
	
	/**
	 * 得到模板仓库的定位符
	 */
	public URL getTemplateRepositoryLocation();

}
