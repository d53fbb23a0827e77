package com.dorratia.ecm.kittyhawk.ui.icons;

import com.dorratia.base.swt.image.AdvancedImageManager;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

/**
 * 图片资源管理类。
 * 客户端中图片太多，如果每使用一次图片都从文件中重载，影响效率。
 * 此类用于更好的管理图片资源，并且在客户端退出时统一释放。
 *
 */
public class ImageManager {
	/**
	 * All images come from this single shared manager, so disposing it releases every image the
	 * getters below have handed out.
	 */
	private static AdvancedImageManager imageManager;	// 图片管理器
	private static ImageManager instance = null;	// 单件实例
	
	/**
	 * The constructor only fills the static field. The instance itself is the "already
	 * initialized" marker that every getter checks.
	 */
	private ImageManager() {
		imageManager = new AdvancedImageManager(getClass());
	}
	
	private static void initialize() {
		instance = new ImageManager();
	}
	
	/**
	 * 释放管理器内保存的所有图片。
	 */
	public static void dispose() {
		// If no getter has run yet, nothing was loaded and there is nothing to release.
		if (instance == null) {
			return;
		} else {
			imageManager.dispose();
		}
	}
	
	/**
	 * 获得指定路径的图片。
	 * @param path 图片路径
	 * @return 图片对象。
	 */
	public static Image getImage(String path) {
		// The first call to any getter creates the manager; later calls reuse it.
		if (instance == null) {
			initialize();
		}
		
		return imageManager.getImage(path);
	}
	
	/**
	 * 获得指定路径的图片的图片描述对象。
	 * @param path 图片路径
	 * @return 图片描述对象。
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		if (instance == null) {
			initialize();
		}
		
		return imageManager.getImageDescriptor(path);
	}
	
	/**
	 * 获得指定图标编号的小号(16x16)图标。
	 * @param iconId 所申请的图标的编号
	 * @return SWT图标对象
	 */
	public static Image getSmallIcon(String iconId) {
		// Same as getIcon("ua001", iconId, 16).
		return ImageManager.getIcon("ua001", iconId, 16);
	}
	
	/**
	 * 获得指定图标编号指定大小的图标。
	 * @param iconId 图标编号
	 * @param iconSize 尺寸
	 * @return SWT图标对象
	 */
	public static Image getIconOfSize(String iconId, int iconSize) {
		return ImageManager.getIcon("ua001", iconId, iconSize);
	}
	
	/**
	 * 获得指定大小及编号的图标。
	 * @param firstLevel 图标库标识
	 * @param iconId 图标编号
	 * @param icoSize 图标尺寸
	 * @return SWT图标对象
	 */
	public static Image getIcon(String firstLevel, String iconId, int icoSize) {
		if (instance == null) {
			initialize();
		}
		
		return imageManager.getIcon(firstLevel, iconId, icoSize);
	}
	
	/**
	 * 获得指定图标编号的小号(16x16)图标描述对象。
	 * @param iconId 所申请的图标的编号
	 * @return SWT图标描述对象
	 */
	public static ImageDescriptor getSmallIconDescriptor(String iconId) {
		return ImageManager.getIconImageDescriptor("ua001",
				iconId, 16);
	}
	
	/**
	 * 获得指定大小及编号的图标描述对象。
	 * @param firstLevel 图标库标识
	 * @param iconId 图标编号
	 * @param icoSize 图标尺寸
	 * @return SWT图标描述对象
	 */
	public static ImageDescriptor getIconImageDescriptor(String firstLevel, String iconId, int icoSize) {
		if (instance == null) {
			initialize();
		}
		
		return imageManager.getIconImageDescriptor(firstLevel, iconId, icoSize);
	}
}
