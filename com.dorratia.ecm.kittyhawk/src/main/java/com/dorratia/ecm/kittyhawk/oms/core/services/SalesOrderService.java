package com.dorratia.ecm.kittyhawk.oms.core.services;

import com.dorratia.core.lang.UAException;
import com.dorratia.ecm.kittyhawk.model.crm.Contacts;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrder;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrderLine;
import com.dorratia.ecm.kittyhawk.model.trade.Shop;
import com.dorratia.solarrcp.core.service.IBizService;

import java.math.BigDecimal;
import java.util.List;

/**
 * Sales orders and their lines. Registered as "com.dorratia.ecm.oms.SalesOrderService".
 */
public interface SalesOrderService extends IBizService<SalesOrder> {

	public SalesOrder findSalesOrder(Long orderId);

	public int countOrders(Shop shop);

	/**
	 * Sum of the ordered quantities of the order's lines.
	 */
	public BigDecimal getTotalQuantity(SalesOrder salesOrder);

	public List<SalesOrder> markExpressPrinted(List<SalesOrder> orders);

	public List<SalesOrder> findOrdersByShop(Shop shop);

	/**
	 * Orders of the shop still awaiting payment; the unpaid-order job refreshes them from the shop.
	 */
	public List<SalesOrder> findUnpaidOrders(Shop shop);

	/**
	 * Stores orders downloaded from the shop: new ones are added, known ones (same external code)
	 * are merged. Throws LimitationReachedException when the trial limit is reached.
	 */
	public OrderDownloadResult saveOrders(List<SalesOrder> orders, Shop shop);

	public void removeOrderLines(SalesOrder targetOrder, List<SalesOrderLine> lines, String reason);

	/**
	 * The one order all lines belong to; UAException when they belong to different orders.
	 */
	public SalesOrder findOrderOfLines(List<SalesOrderLine> lines) throws UAException;

	public SalesOrder findOrderByLine(SalesOrderLine line);

	/**
	 * Saves the order(s) of an edited line, recalculating their totals when recalc is true.
	 */
	public void updateLine(SalesOrderLine line, boolean recalc);

	public void addOrderLine(SalesOrder targetOrder, SalesOrderLine line);

	public Contacts saveContacts(SalesOrder order, Contacts contacts);

	public int countContactOrders(Contacts contact);
}
