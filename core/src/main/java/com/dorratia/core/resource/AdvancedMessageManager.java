/*
 * Holds a base name and class loader and looks each key up through ResourceBundle.
 */
package com.dorratia.core.resource;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * 按基本名读取消息资源包. 资源包在第一次取消息时用给定的类加载器按当前默认 Locale 加载.
 */
public class AdvancedMessageManager {
	private final String baseName;
	private final ClassLoader loader;

	public AdvancedMessageManager(String baseName, ClassLoader loader) {
		this.baseName = baseName;
		this.loader = loader;
	}

	/**
	 * @throws MissingResourceException 资源包或键不存在时
	 */
	public String getString(String key) {
		// The bundle is looked up on every call with the current default Locale, so a Locale
		// change takes effect on the next call.
		return ResourceBundle.getBundle(baseName, Locale.getDefault(), loader).getString(key);
	}
}
