/*
 * Gives the plugin static, lazily created access to images and icons through one shared
 * AdvancedImageManager built for this class. Each getter creates the singleton on first use, which
 * also builds the manager, then delegates to it; the shorter getIcon and getIconImageDescriptor
 * overloads fill in the "ua001" set and size 16.
 */
package com.dorratia.reporting.templates.ui.internal.common;

import com.dorratia.base.swt.image.AdvancedImageManager;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

public class PluginImages {
	public static final String DEFAULT_ICON_SET = "ua001"; // 默认图标集
	public static final int DEFAULT_ICON_SIZE = 16; // 默认图标大小

	private static AdvancedImageManager imageManager; // 图像管理器
	/**
	 * Non-null marks that imageManager has been built; every getter and dispose test this field
	 * rather than the manager.
	 */
	private static PluginImages instance = null; // 当前单例实例

	// 当前插件的图像注册
	public static final String EXPRESS_WAYBILL = "express-waybill.png";
	
	private PluginImages() {
		imageManager = new AdvancedImageManager(getClass());
	}

	private static void init() {
		instance = new PluginImages();
	}

	/**
	 * 释放资源
	 */
	public static void dispose() {
		// Calling dispose before any getter does nothing, since no manager exists yet.
		if (instance == null) {
			return;
		}
		imageManager.dispose();
	}

	/**
	 * Paths such as EXPRESS_WAYBILL go to the manager unchanged.
	 */
	public static Image getImage(String imagePath) {
		if (instance == null) {
			init();
		}
		return imageManager.getImage(imagePath);
	}

	public static ImageDescriptor getImageDescriptor(String imagePath) {
		if (instance == null) {
			init();
		}
		return imageManager.getImageDescriptor(imagePath);
	}

	/**
	 * 获取UA标准图标
	 * 
	 * @param iconID
	 * @return
	 */
	public static Image getIcon(String iconID) {
		return getIcon(DEFAULT_ICON_SET, iconID, DEFAULT_ICON_SIZE);
	}

	/**
	 * 获取UA标准图标
	 * 
	 * @param iconID
	 * @param size
	 * @return
	 */
	public static Image getIcon(String iconID, int size) {
		return getIcon(DEFAULT_ICON_SET, iconID, size);
	}

	/**
	 * 获取图标集中的图标
	 * 
	 * @param iconSet
	 * @param iconID
	 * @param size
	 * @return
	 */
	public static Image getIcon(String iconSet, String iconID, int size) {
		if (instance == null) {
			init();
		}
		return imageManager.getIcon(iconSet, iconID, size);
	}

	/**
	 * 获取图标的ImageDescriptor
	 * 
	 * @param iconID
	 * @return
	 */
	public static ImageDescriptor getIconImageDescriptor(String iconID) {
		return getIconImageDescriptor(DEFAULT_ICON_SET, iconID, DEFAULT_ICON_SIZE);
	}

	/**
	 * 获取图标的ImageDescriptor
	 * 
	 * @param iconSet
	 * @param iconID
	 * @param size
	 * @return
	 */
	public static ImageDescriptor getIconImageDescriptor(String iconSet, String iconID, int size) {
		if (instance == null) {
			init();
		}
		return imageManager.getIconImageDescriptor(iconSet, iconID, size);
	}
}
