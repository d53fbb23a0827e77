package com.dorratia.ecm.kittyhawk.oms.ui.views.tree;

import com.dorratia.ecm.kittyhawk.model.trade.Shop;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

public class ShopComparator extends ViewerComparator {
	
	/**
	 * <p>
	 * Override ViewerComparator.compare() method. 1. Make shop's default as the
	 * first item in the list. 2. Sort the rest by name with the viewer's comparator
	 * </p>
	 * 
	 * @param viewer
	 * @param o1 Shop
	 * @param o2 Shop
	 */
	@Override
	public int compare(Viewer viewer, Object o1, Object o2) {
		Shop shop1 = (Shop) o1;
		Shop shop2 = (Shop) o2;
		// A default shop1 returns before shop2 is checked, so the default shop sorts ahead of the
		// other shop and heads the list.
		if (shop1.getIsDefault()) {
			return -1;
		}
		if (shop2.getIsDefault()) {
			return 1;
		}
		String s1 = shop1.getName();
		String s2 = shop2.getName();
		// Non-default shops are ordered by name using the comparator held by ViewerComparator.
		return getComparator().compare(s1, s2);
	}
}
