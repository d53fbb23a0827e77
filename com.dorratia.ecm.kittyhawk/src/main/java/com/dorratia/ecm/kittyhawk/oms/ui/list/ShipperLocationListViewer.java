/*
 * Provides a list viewer of shipper locations. doCreateItem wraps each ShipperLocation element in
 * a ShipperLocationItem, and doCreateNoEntryArea builds a panel whose label says no address
 * information has been added.
 */
package com.dorratia.ecm.kittyhawk.oms.ui.list;

import com.dorratia.base.swt.widgets.ulist.AbstractControlListItem;
import com.dorratia.base.swt.widgets.ulist.AbstractControlListViewer;
import com.dorratia.ecm.kittyhawk.model.shipment.ShipperLocation;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class ShipperLocationListViewer extends AbstractControlListViewer {

	public ShipperLocationListViewer(Composite parent, int style) {
		super(parent, style);
	}

	@Override
	protected AbstractControlListItem doCreateItem(Composite parent, Object element) {
		// Other element types yield null rather than an item.
		if (element instanceof ShipperLocation) {
			return new ShipperLocationItem(parent, SWT.NONE, element);
		}
		
		return null;
	}

	@Override
	protected Composite doCreateNoEntryArea(Composite parent) {
		Composite noDataComp = new Composite(parent, SWT.NONE);
		// FillLayout stretches the wrapping label over the panel, so the message wraps to the
		// panel's width.
		noDataComp.setLayout(new FillLayout());
		Label noDataLabel = new Label(noDataComp, SWT.WRAP);
		noDataLabel.setText("没有添加任何地址信息！");
		return noDataComp;
	}
}
