/*
 * Loads images from the class loader of one given class, caches each Image by its path string and
 * frees them all at once in dispose. Descriptors are not cached, only the Images made through
 * getImage or getIcon. Icon paths are built from set, size and name. For example ("ua001",
 * "go-next.png", 16) gives "/icons/ua001/16/go-next.png".
 */
package com.dorratia.base.swt.image;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

/**
 * 图片管理器: 从给定类所在的插件(类加载器)读取图片并缓存, dispose 时统一释放。
 * 路径相对插件根目录, 如 "/icons/wizban/login-wiz.png"; 图标集中的图标位于
 * "/icons/&lt;图标集&gt;/&lt;尺寸&gt;/&lt;图标名&gt;", 如 "/icons/ua001/16/go-next.png"。
 */
public class AdvancedImageManager {

	private final Class<?> baseClass;
	private final Map<String, Image> images = new HashMap<String, Image>();

	/**
	 * @param baseClass 图片所在插件中的任一个类
	 */
	public AdvancedImageManager(Class<?> baseClass) {
		this.baseClass = baseClass;
	}

	/**
	 * 指定路径的图片描述; 找不到文件时返回"缺失图片"描述。
	 */
	public ImageDescriptor getImageDescriptor(String path) {
		// Class.getResource resolves a path with a leading slash from the class loader root, not
		// from the class's package. The slash is added, so "icons/a.png" and "/icons/a.png" find
		// the same file.
		URL url = baseClass.getResource(path.startsWith("/") ? path : "/" + path);
		return url == null ? ImageDescriptor.getMissingImageDescriptor() : ImageDescriptor.createFromURL(url);
	}

	/**
	 * 指定路径的图片, 第一次使用时创建, 之后从缓存取。
	 */
	public synchronized Image getImage(String path) {
		// The cache key is the path exactly as passed, so the two spellings above become two
		// separate Images.
		Image image = images.get(path);
		// An Image disposed elsewhere is made again rather than handed out dead. A missing file
		// caches the missing-image placeholder.
		if (image == null || image.isDisposed()) {
			image = getImageDescriptor(path).createImage();
			images.put(path, image);
		}
		return image;
	}

	public ImageDescriptor getIconImageDescriptor(String iconSet, String iconName, int size) {
		return getImageDescriptor(getIconPath(iconSet, iconName, size));
	}

	public Image getIcon(String iconSet, String iconName, int size) {
		return getImage(getIconPath(iconSet, iconName, size));
	}

	/**
	 * 图标在插件中的路径。
	 */
	public static String getIconPath(String iconSet, String iconName, int size) {
		return "/icons/" + iconSet + "/" + size + "/" + iconName;
	}

	/**
	 * 释放已创建的所有图片。
	 */
	public synchronized void dispose() {
		for (Image image : images.values()) {
			if (image != null && !image.isDisposed()) {
				image.dispose();
			}
		}
		// Clearing the map after disposal means a later getImage builds a fresh Image instead of
		// returning a disposed one.
		images.clear();
	}
}
