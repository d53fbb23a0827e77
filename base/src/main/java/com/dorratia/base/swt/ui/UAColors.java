/*
 * Holds colors shared by the whole program: a white banner background and a dark blue hyperlink
 * foreground, both made once in static fields.
 */
package com.dorratia.base.swt.ui;

import org.eclipse.swt.graphics.Color;

/**
 * 程序共用的颜色。颜色不依赖于 Display, 随程序存在, 不需要释放。
 */
public class UAColors {

	/** 横幅(关于对话框等)的背景色 */
	public static final Color DEFAULT_BANNER_COLOR = new Color(255, 255, 255);

	/** 超链接的前景色 */
	public static final Color DEFAULT_HYPERLINK_FOREGROUND = new Color(0, 51, 153);

	private UAColors() {
	}
}
