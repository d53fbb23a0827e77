/*
 * Labels shops in a JFace tree: the text is the shop name and the image is the icon of the shop
 * type, while other elements fall back to toString.
 */
package com.dorratia.ecm.kittyhawk.oms.ui.views.tree;

import com.dorratia.ecm.kittyhawk.model.trade.Shop;
import com.dorratia.ecm.kittyhawk.oms.ui.icons.ShopTypeIcons;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * 店铺的标签: 店铺名称, 图标为店铺类型的图标。
 */
public class ShopLabelProvider extends LabelProvider {

	@Override
	public Image getImage(Object element) {
		if (element instanceof Shop && ((Shop) element).getShopType() != null) {
			try {
				// A type that has no icon throws UnsupportedOperationException, which is caught
				// below, so the element simply shows no image.
				return ShopTypeIcons.getShopIcon(((Shop) element).getShopType());
			} catch (UnsupportedOperationException e) {
				// 没有图标的店铺类型
			}
		}
		return null;
	}

	@Override
	public String getText(Object element) {
		if (element instanceof Shop) {
			String name = ((Shop) element).getName();
			return name == null ? "" : name;
		}
		return element == null ? "" : element.toString();
	}
}
