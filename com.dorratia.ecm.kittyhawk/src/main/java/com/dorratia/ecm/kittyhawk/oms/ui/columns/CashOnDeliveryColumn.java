/*
 * Defines a narrow, sortable table column for orders. getImage supplies the cash-on-delivery icon,
 * getValue stays empty, the tooltip explains the column, and compare orders rows by payment
 * method.
 */
package com.dorratia.ecm.kittyhawk.oms.ui.columns;

import com.dorratia.base.swt.widgets.uatreetable.AbstractField;
import com.dorratia.base.swt.widgets.uatreetable.ColumnLayoutData;
import com.dorratia.ecm.kittyhawk.model.common.PaymentMethod;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrder;
import com.dorratia.ecm.kittyhawk.ui.icons.ImageManager;

import org.eclipse.swt.graphics.Image;

/**
 * 货到付款
 */
public class CashOnDeliveryColumn extends AbstractField {

	/**
	 * Icon-only column: the text value is always empty and the meaning is given by the tooltip.
	 */
	@Override
	public String getColumnHeaderText() {
		return "货到付款";
	}

	@Override
	public boolean isShowTooltip() {
		return true;
	}

	@Override
	public String getTooltipText() {
		return "是否是货到付款订单";
	}

	@Override
	public ColumnLayoutData getLayoutData() {
		// Resizable with an initial width of 24, so users can widen it.
		return new ColumnLayoutData(ColumnLayoutData.RESIZABLE, 24);
	}

	/**
	 * Only cash-on-delivery orders get the icon. All other payment methods leave the cell blank.
	 */
	@Override
	public Image getImage(Object obj) {
		Image image = null;
		if (obj instanceof SalesOrder) {
			SalesOrder order = (SalesOrder) obj;
			PaymentMethod payMethond = order.getPaymentMethod();
			if (payMethond != null && payMethond == PaymentMethod.COD) {
				// The icon is fetched by file name from ImageManager for every matching row.
				image = ImageManager.getSmallIcon("payment-cod.png");
			}
		}
		return image;
	}

	@Override
	public String getValue(Object obj) {
		return "";
	}

	@Override
	public boolean isSortable() {
		return true;
	}

	/**
	 * Sorting follows PaymentMethod's natural order, so cash-on-delivery orders group together. A
	 * null row on either side compares as equal.
	 */
	@Override
	public int compare(Object e1, Object e2) {
		// Null rows return 0 before any type check, so they never reach super.compare.
		if (e1 == null || e2 == null) {
			return 0;
		}
		if (e1 instanceof SalesOrder && e2 instanceof SalesOrder) {
			PaymentMethod pm1 = ((SalesOrder) e1).getPaymentMethod();
			PaymentMethod pm2 = ((SalesOrder) e2).getPaymentMethod();
			// orders without a payment method sort as secured pay
			if (pm1 == null) {
				// Example: an order with no method and an order paid by SECURED_PAY compare as 0.
				pm1 = PaymentMethod.SECURED_PAY;
			}
			if (pm2 == null) {
				pm2 = PaymentMethod.SECURED_PAY;
			}
			// Both sides are non-null here, because missing methods were replaced above.
			return pm1.compareTo(pm2);
		}
		// Mixed or non-order rows use the base comparison.
		return super.compare(e1, e2);
	}
}
