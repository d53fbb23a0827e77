/*
 * Static access point for this plugin's icons, backed by one shared AdvancedImageManager that
 * resolves resources relative to this class. The three-argument methods create the instance on
 * first use and then query the manager. The one-argument methods delegate to them with a fixed
 * icon set and size.
 */
package com.dorratia.reporting.designer.ui.resources.images;

import com.dorratia.base.swt.image.AdvancedImageManager;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

public class PluginImages {
	private static AdvancedImageManager imageManager;
	private static PluginImages instance = null;

	private PluginImages() {
		// The constructor assigns the static manager field, so creating the instance is what makes
		// imageManager usable by the static methods.
		imageManager = new AdvancedImageManager(getClass());
	}

	private static void ensureInstance() {
		instance = new PluginImages();
	}

	/**
	 * Uses the fixed icon set "ua001" and size 16; the descriptor overload below does the same.
	 */
	public static Image getImage(String iconName) {
		return getImage("ua001", iconName, 16);
	}

	public static Image getImage(String iconSet, String iconName, int size) {
		if (instance == null) {
			ensureInstance();
		}
		return imageManager.getIcon(iconSet, iconName, size);
	}

	public static ImageDescriptor getImageDescriptor(String iconName) {
		return getImageDescriptor("ua001", iconName, 16);
	}

	public static ImageDescriptor getImageDescriptor(String iconSet, String iconName, int size) {
		if (instance == null) {
			ensureInstance();
		}
		return imageManager.getIconImageDescriptor(iconSet, iconName, size);
	}

}
