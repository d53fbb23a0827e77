/*
 * Provides a list viewer of shops. doCreateItem turns each Shop element into a ShopItem, and
 * doCreateNoEntryArea builds a panel whose label says no shops have been added.
 */
package com.dorratia.ecm.kittyhawk.oms.ui.list;

import com.dorratia.base.swt.widgets.ulist.AbstractControlListItem;
import com.dorratia.base.swt.widgets.ulist.AbstractControlListViewer;
import com.dorratia.ecm.kittyhawk.model.trade.Shop;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class ShopListViewer extends AbstractControlListViewer {

	public ShopListViewer(Composite parent, int style) {
		super(parent, style);
	}

	@Override
	protected AbstractControlListItem doCreateItem(Composite parent, Object element) {
		// Non-Shop elements yield null instead of an item.
		if (element instanceof Shop) {
			return new ShopItem(parent, SWT.NONE, element);
		}
		
		return null;
	}

	@Override
	protected Composite doCreateNoEntryArea(Composite parent) {
		Composite noDataComp = new Composite(parent, SWT.NONE);
		// FillLayout spreads the wrapping label over the panel, so the message wraps.
		noDataComp.setLayout(new FillLayout());
		Label noDataLabel = new Label(noDataComp, SWT.WRAP);
		noDataLabel.setText("未添加任何店铺！");
		return noDataComp;
	}

}
