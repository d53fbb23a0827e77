package com.dorratia.ecm.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dorratia.ecm.kittyhawk.ConnectorManager;
import com.dorratia.ecm.kittyhawk.model.shipment.ShipmentLocation;
import com.dorratia.ecm.kittyhawk.model.shipment.ShipperLocation;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrder;
import com.dorratia.ecm.kittyhawk.model.trade.Shop;
import com.dorratia.ecm.kittyhawk.model.trade.ShopType;
import com.dorratia.ecm.kittyhawk.oms.core.services.OrderDownloadResult;
import com.dorratia.ecm.kittyhawk.oms.core.services.SalesOrderService;
import com.dorratia.ecm.kittyhawk.oms.core.services.ShipperLocationService;
import com.dorratia.ecm.kittyhawk.oms.core.services.ShopService;
import com.dorratia.ecm.sci.connector.ISciConnector;
import com.dorratia.ecm.sci.connector.filters.GetOrdersRequestFilter;
import com.dorratia.solarrcp.core.service.BizServiceRegistry;
import com.dorratia.solarrcp.core.startup.IStartupInitializeService;
import com.dorratia.stubs.shop.ShopOrders;
import com.dorratia.stubs.shop.ShopServer;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/** Orders of the stand-in shop, downloaded through the registered Taobao connector and saved through SalesOrderService. */
public class ShopOrderDownloadTest {
	/**
	 * Started once for the class and stopped after it; the orders it serves are compared with the
	 * stored ones.
	 */
	private static ShopServer site;
	private static SalesOrderService orders;
	private static Shop shop;

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 picks a free port; the login seller/secret must match the shop's login set below.
		site = new ShopServer(0, ShopOrders.generate(11, 12), "seller", "secret").start();
		// Set before the start-up service runs and cleared in stop, so other test classes do not
		// see it.
		System.setProperty("ecm.taobao.url", site.getUrl());
		BundleContext ctx = FrameworkUtil.getBundle(ShopOrderDownloadTest.class).getBundleContext();
		((IStartupInitializeService) ctx.getService(ctx.getServiceReference(IStartupInitializeService.class.getName()))).setUp();
		orders = (SalesOrderService) BizServiceRegistry.get("com.dorratia.ecm.oms.SalesOrderService");
		Shop s = new Shop();
		s.setName("stand-in taobao shop");
		s.setShopType(ShopType.TAOBAO);
		s.setLoginId("seller");
		s.setLoginPwd("secret");
		// The connector id that ConnectorManager resolves in download.
		s.setSciConnectorId("com.dorratia.ecm.sci.connector.taobao.http");
		ShipmentLocation loc = new ShipmentLocation();
		loc.setContactPerson("seller");
		ShipperLocation sl = new ShipperLocation();
		sl.setLocationInfo(loc);
		// The shipper address is stored before the shop that refers to it.
		s.setShipperAddress(((ShipperLocationService) BizServiceRegistry.get("com.dorratia.ecm.oms.ShipperLocationService")).add(sl));
		shop = ((ShopService) BizServiceRegistry.get("com.dorratia.ecm.oms.ShopService")).add(s);
	}

	@AfterClass
	public static void stop() {
		System.clearProperty("ecm.taobao.url");
		site.stop();
	}

	/** As DownloadSalesOrder does for a date range, with the connector the registry gives. */
	private static List<SalesOrder> download(LocalDate from, LocalDate to) throws Exception {
		// Connectors are acquired per shop, keyed by the shop id as a string.
		ISciConnector connector = ConnectorManager.getInstance().acquireConnector(String.valueOf(shop.getId()), shop.getSciConnectorId());
		try {
			// setUp logs in with the shop's credentials; tearDown runs in finally even if the read
			// throws.
			connector.setUp(Map.of("sci.login.name", shop.getLoginId(), "sci.login.pwd", shop.getLoginPwd()));
			// The window runs from the start of from's day to the start of to's day, converted in
			// the system time zone.
			return connector.createSalesOrderReader(GetOrdersRequestFilter.timeFrameFilter(date(from.atStartOfDay()), date(to.atStartOfDay())))
					.read(null).getResult();
		} finally {
			connector.tearDown();
		}
	}

	private static Date date(LocalDateTime t) {
		return Date.from(t.atZone(ZoneId.systemDefault()).toInstant());
	}

	private static Set<String> codes(List<SalesOrder> list) {
		// A TreeSet keeps the codes sorted and unique, so comparisons ignore order and duplicates.
		return list.stream().map(SalesOrder::getExtOrderCode).collect(Collectors.toCollection(TreeSet::new));
	}

	@Test
	public void downloadedOrdersAreSavedOnce() throws Exception {
		// Five days back to tomorrow: ending at tomorrow's start keeps orders created today inside
		// the window.
		LocalDate from = LocalDate.now().minusDays(5), to = LocalDate.now().plusDays(1);
		Set<String> expected = new TreeSet<>();
		// Expected codes are those created on or after the window's start; none is assumed to lie
		// past its end.
		for (ShopOrders.Order o : site.orders())
			if (!o.created.isBefore(from.atStartOfDay()))
				expected.add(o.code);
		// At least two orders are required, so the download is shown to handle more than one.
		assertTrue(expected.size() > 1);

		OrderDownloadResult first = orders.saveOrders(download(from, to), shop);
		assertEquals(expected.size(), first.getNewNum());
		List<SalesOrder> stored = orders.findOrdersByShop(shop);
		assertEquals(expected, codes(stored));
		for (SalesOrder o : stored) {
			// Each stored order kept its lines, the buyer id read by getWangWangId and a product
			// code on its first line.
			assertFalse(o.getOrderLines().isEmpty());
			assertNotNull(o.getContacts().getWangWangId());
			assertNotNull(o.getOrderLines().iterator().next().getProductCode());
		}

		OrderDownloadResult again = orders.saveOrders(download(from, to), shop);
		// The same download saved again adds nothing, and the order count stays the same.
		assertEquals(0, again.getNewNum());
		assertEquals(expected.size(), orders.findOrdersByShop(shop).size());

		// a new order on the shop comes with the next download
		ShopOrders.Order fresh = ShopOrders.generate(new Random(5), 11, 99, LocalDateTime.now().withNano(0));
		site.addOrder(fresh);
		assertEquals(1, orders.saveOrders(download(from, to), shop).getNewNum());
		assertTrue(codes(orders.findOrdersByShop(shop)).contains(fresh.code));
	}
}
