/*
 * Gives the program's shared icons and images through one static image manager based on this
 * class. Names without a size use the "ua001" set at 16 pixels. For example getIcon("go-next.png")
 * loads "/icons/ua001/16/go-next.png" once and returns the cached Image afterwards.
 */
package com.dorratia.base.swt.ui;

import com.dorratia.base.swt.image.AdvancedImageManager;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

/**
 * 程序共用的图标和图片, 由 com.dorratia.base 插件提供: 图标在 "/icons/ua001/&lt;尺寸&gt;/" 下, 其它图片按路径取。
 * 图片在程序运行期间共享, 使用者不要释放。
 */
public class UAUI {

	/** 默认图标集 */
	public static final String ICON_SET = "ua001";
	/** 默认图标尺寸 */
	public static final int ICON_SIZE = 16;

	/**
	 * All callers share this one cache, which is why callers must not dispose the images it
	 * returns.
	 */
	private static final AdvancedImageManager imageManager = new AdvancedImageManager(UAUI.class);

	private UAUI() {
	}

	public static Image getIcon(String iconName) {
		return getIcon(iconName, ICON_SIZE);
	}

	public static Image getIcon(String iconName, int size) {
		return imageManager.getIcon(ICON_SET, iconName, size);
	}

	public static ImageDescriptor getIconImageDescriptor(String iconName) {
		return imageManager.getIconImageDescriptor(ICON_SET, iconName, ICON_SIZE);
	}

	/**
	 * 插件中指定路径的图片, 如 "/images/about_banner.png"。
	 */
	public static Image getImage(String path) {
		return imageManager.getImage(path);
	}
}
