/*
 * Maps a ShopType to its shop icon through ImageManager, with getShopIcon fixing the size at 16.
 */
package com.dorratia.ecm.kittyhawk.oms.ui.icons;

import com.dorratia.ecm.kittyhawk.model.trade.ShopType;
import com.dorratia.ecm.kittyhawk.ui.icons.ImageManager;

import org.eclipse.swt.graphics.Image;

public final class ShopTypeIcons {

	/**
	 * 取得零售渠道对应的图标 16*16
	 * 
	 * @param argShopType
	 *            零售渠道
	 * @return 对应的图标
	 */
	public static Image getShopIcon(ShopType argShopType) {
		return getShopIconOfSize(argShopType, 16);
	}
	public static Image getShopIconOfSize(ShopType argShopType, int argIconSize) {
		Image image = null;
		// Offline, Taobao and Paipai get icons, while the five listed unsupported types throw
		// UnsupportedOperationException. Any other constant leaves the result null. A null
		// argShopType makes the switch throw a NullPointerException.
		switch (argShopType) {
		case OFFLINE:
			image = ImageManager.getIconOfSize("shop-offline.png", argIconSize);
			break;
		case TAOBAO:
			image = ImageManager.getIconOfSize("taobao.png", argIconSize);
			break;
		case PAIPAI:
			image = ImageManager.getIconOfSize("paipai.png", argIconSize);
			break;
		case YOUA:
			throw new UnsupportedOperationException("YouA is not supported.");
		case EACHNET:
			throw new UnsupportedOperationException("EachNet is not supported.");
		case ECSHOP:
			throw new UnsupportedOperationException("EcShop is not supported.");
		case SHOPEX:
			throw new UnsupportedOperationException("ShopEx is not supported.");
		case MAGENTO:
			throw new UnsupportedOperationException("Magento is not supported.");
		}
		return image;
	}
}
