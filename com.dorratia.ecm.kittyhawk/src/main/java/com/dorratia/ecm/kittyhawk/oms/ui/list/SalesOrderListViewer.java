/*
 * Provides a list viewer of sales orders. doCreateItem builds a SalesOrderItem for each SalesOrder
 * element, and doCreateNoEntryArea builds a panel whose label says there is no order data.
 */
package com.dorratia.ecm.kittyhawk.oms.ui.list;

import com.dorratia.base.swt.widgets.ulist.AbstractControlListItem;
import com.dorratia.base.swt.widgets.ulist.AbstractControlListViewer;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrder;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class SalesOrderListViewer extends AbstractControlListViewer {

	public SalesOrderListViewer(Composite parent, int style) {
		super(parent, style);
	}

	@Override
	protected AbstractControlListItem doCreateItem(Composite parent, Object element) {
		// Any other element type gets null instead of an item.
		if (element instanceof SalesOrder) {
			return new SalesOrderItem(parent, SWT.NONE, element);
		}
		
		return null;
	}
	
	@Override
	protected Composite doCreateNoEntryArea(Composite parent) {
		Composite noDataComp = new Composite(parent, SWT.NONE);
		// FillLayout lets the wrapping label span the panel, so long text wraps.
		noDataComp.setLayout(new FillLayout());
		Label noDataLabel = new Label(noDataComp, SWT.WRAP);
		noDataLabel.setText("没有订单数据");
		return noDataComp;
	}
}
