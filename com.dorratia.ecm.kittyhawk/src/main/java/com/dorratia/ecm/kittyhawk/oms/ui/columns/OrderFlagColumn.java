/*
 * Icon column for an order's flag. getImage fetches the flag service from the registry and asks it
 * for the flag's image, which only system flags have. compare sorts orders by flag id. The text
 * value stays empty, so the icon and the sort are all the column offers.
 */
package com.dorratia.ecm.kittyhawk.oms.ui.columns;

import com.dorratia.base.swt.widgets.uatreetable.AbstractField;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrder;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrderFlag;
import com.dorratia.ecm.kittyhawk.oms.core.services.SalesOrderFlagService;
import com.dorratia.solarrcp.core.service.BizServiceRegistry;

import org.eclipse.swt.graphics.Image;

/**
 * 订单旗标
 */
public class OrderFlagColumn extends AbstractField {

	@Override
	public String getColumnHeaderText() {
		return "旗标";
	}

	/**
	 * The flag is shown only as an icon. Rows without a flag, and non-order rows, get no image.
	 */
	@Override
	public Image getImage(Object obj) {
		Image image = null;
		if (obj instanceof SalesOrder) {
			SalesOrder order = (SalesOrder) obj;
			SalesOrderFlag flag = order.getFlag();
			if (flag != null) {
				// The service is looked up from the registry on every call, not cached in a field.
				SalesOrderFlagService flagService = (SalesOrderFlagService) BizServiceRegistry.get("com.dorratia.ecm.oms.SalesOrderFlagService");
				// A non-system flag yields null here, so its row shows no icon.
				image = flagService.getFlagImage(flag);
			}
		}
		return image;
	}

	/**
	 * Kept empty because this column shows only the image.
	 */
	@Override
	public String getValue(Object obj) {
		return "";
	}

	@Override
	public boolean isSortable() {
		return true;
	}

	/**
	 * Orders sort by flag id, and an order without a flag counts as id 0. A null on either side
	 * compares as equal.
	 */
	@Override
	public int compare(Object e1, Object e2) {
		if (e1 == null || e2 == null) {
			return 0;
		}
		if (e1 instanceof SalesOrder && e2 instanceof SalesOrder) {
			SalesOrderFlag flag1 = ((SalesOrder) e1).getFlag();
			SalesOrderFlag flag2 = ((SalesOrder) e2).getFlag();
			// Example: flags with ids 3 and 7 compare as -1, and an unflagged order counts as 0,
			// so it sorts before any flag with a positive id. A flag present here must have a
			// non-null id.
			int idx1 = flag1 == null ? 0 : flag1.getId().intValue();
			int idx2 = flag2 == null ? 0 : flag2.getId().intValue();
			if (idx1 == idx2) {
				return 0;
			}
			// Compares explicitly instead of subtracting, so large ids cannot overflow the sign.
			return idx1 > idx2 ? 1 : -1;
		}
		// Mixed or non-order rows use the base comparison.
		return super.compare(e1, e2);
	}
}
