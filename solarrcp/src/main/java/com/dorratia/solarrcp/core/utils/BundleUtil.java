/*
 * Maps an extension element back to the bundle that contributed it, using the contributor name as
 * the bundle symbolic name. Platform.getBundle yields null when no such bundle is found.
 */
package com.dorratia.solarrcp.core.utils;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * OSGi Bundle 的工具类.
 */
public class BundleUtil {
	private BundleUtil() {
	}

	/** 声明该扩展元素的 Bundle */
	public static Bundle getBundleFromConfigurationElement(IConfigurationElement element) {
		return Platform.getBundle(element.getContributor().getName());
	}
}
