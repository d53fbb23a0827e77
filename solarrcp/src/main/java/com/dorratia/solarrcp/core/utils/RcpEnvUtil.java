/*
 * Reads product data from the running platform on each call. All three methods cope with no
 * product being defined: they return empty strings or fall back to the plug-in ID.
 */
package com.dorratia.solarrcp.core.utils;

import com.dorratia.solarrcp.core.Activator;

import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;

/**
 * 运行环境信息: 产品名称, 版本(产品属性 appVersion), 产品的偏好设置.
 */
public class RcpEnvUtil {
	/** 产品属性: 版本号 */
	public static final String PRODUCT_VERSION_PROPERTY = "appVersion";

	private RcpEnvUtil() {
	}

	/** 产品名称, 没有产品时为空串 */
	public static String getProductName() {
		IProduct product = Platform.getProduct();
		return product == null ? "" : product.getName();
	}

	/** 产品的 appVersion 属性, 没有时为空串 */
	public static String getProductVersion() {
		IProduct product = Platform.getProduct();
		// A missing product and a missing property both give an empty string, never null.
		String version = product == null ? null : product.getProperty(PRODUCT_VERSION_PROPERTY);
		return version == null ? "" : version;
	}

	/** 产品的偏好设置节点(实例范围, 以产品ID为名; 没有产品时用本插件ID) */
	public static IEclipsePreferences getProductPreferences() {
		IProduct product = Platform.getProduct();
		// This is an instance-scope node, so changes stay in memory until the caller flushes, as
		// UANewsNotificationManager does after recording the last news.
		return InstanceScope.INSTANCE.getNode(product == null ? Activator.PLUGIN_ID : product.getId());
	}
}
