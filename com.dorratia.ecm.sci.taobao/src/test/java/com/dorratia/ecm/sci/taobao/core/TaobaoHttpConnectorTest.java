/*
 * Runs the Taobao HTTP connector end to end against a local ShopServer holding generated orders.
 * The server starts once for the class, and ecm.taobao.url points every Taobao URL at it; the
 * property is cleared before the server stops. The tests check login after the credentials change,
 * download by date range with the parsed buyers and lines, a repeat login after sessions expire,
 * and lookup by order code.
 */
package com.dorratia.ecm.sci.taobao.core;

import static org.junit.Assert.*;

import com.dorratia.ecm.kittyhawk.model.trade.SalesOrder;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrderLine;
import com.dorratia.ecm.sci.connector.filters.GetOrdersRequestFilter;
import com.dorratia.ecm.sci.exceptions.SciAuthenticationException;
import com.dorratia.ecm.sci.taobao.internal.core.TaobaoSite;
import com.dorratia.stubs.shop.ShopOrders;
import com.dorratia.stubs.shop.ShopOrders.Order;
import com.dorratia.stubs.shop.ShopServer;

import java.time.ZoneId;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.apache.commons.lang.time.DateUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Taobao connector against the stand-in shop on this machine.
 */
public class TaobaoHttpConnectorTest {

	private static ShopServer shop;

	@BeforeClass
	public static void startShop() throws Exception {
		// The URL is read from the running server rather than fixed, so the property always
		// matches where the server listens.
		shop = new ShopServer(0, ShopOrders.generate(7, 12), "seller", "secret").start();
		System.setProperty(TaobaoSite.URL_PROPERTY, shop.getUrl());
	}

	@AfterClass
	public static void stopShop() {
		// Clearing the property sends later code in the same JVM back to the default Taobao hosts.
		System.clearProperty(TaobaoSite.URL_PROPERTY);
		shop.stop();
	}

	private static TaobaoHttpConnector connector(String password) {
		TaobaoHttpConnector connector = new TaobaoHttpConnector();
		connector.setUp(Map.of("sci.login.name", "seller", "sci.login.pwd", password));
		return connector;
	}

	/** As the shop edit dialog tests a shop: one connector per shop, set up with each password typed. */
	@Test(expected = SciAuthenticationException.class)
	public void wrongPasswordFailsLoginAfterAnEarlierSuccess() throws Exception {
		TaobaoHttpConnector connector = connector("secret");
		connector.login();
		// Calling setUp again on the same connector must replace the credentials, so the second
		// login has to fail despite the session left by the first.
		connector.setUp(Map.of("sci.login.name", "seller", "sci.login.pwd", "wrong"));
		connector.login();
	}

	@Test
	public void downloadsTheOrdersOfADateRange() throws Exception {
		// The range starts five days back, cut to the hour, so it splits the generated orders by
		// their creation time.
		Date from = DateUtils.truncate(DateUtils.addDays(new Date(), -5), Calendar.HOUR);
		Set<String> expected = new TreeSet<>();
		for (Order o : shop.orders()) {
			if (!Date.from(o.created.atZone(ZoneId.systemDefault()).toInstant()).before(from)) {
				expected.add(o.code);
			}
		}
		// Guards that the range holds neither one order nor all twelve, so the filter is really
		// exercised.
		assertTrue(expected.size() > 1 && expected.size() < 12);

		TaobaoHttpConnector connector = connector("secret");
		List<SalesOrder> orders = connector.getSalesOrderList(GetOrdersRequestFilter.timeFrameFilter(from, null), null).getResult();
		// The codes are compared as sorted sets, so the download order does not matter, but a
		// missing or extra code does.
		assertEquals(expected, orders.stream().map(SalesOrder::getExtOrderCode).collect(Collectors.toCollection(TreeSet::new)));
		for (SalesOrder o : orders) {
			Order source = shop.orders().stream().filter(s -> s.code.equals(o.getExtOrderCode())).findFirst().get();
			assertEquals(source.nick, o.getContacts().getWangWangId());
			assertEquals(source.name, o.getContacts().getName());
			assertEquals(source.paymentCode(), o.getPaymentCode());
			assertEquals(source.lines.size(), o.getOrderLines().size());
			for (SalesOrderLine line : o.getOrderLines()) {
				Object outerId = source.lines.stream().filter(l -> l.title.equals(line.getSalesName())).findFirst().get().outerId;
				assertEquals(outerId, line.getProductCode());
				assertSame(o, line.getSalesOrder());
			}
		}

		// the shop's session times out: the connector logs in again and the reader serves the same orders
		shop.expireSessions();
		List<SalesOrder> again = connector.createSalesOrderReader(GetOrdersRequestFilter.timeFrameFilter(from, null)).read(null).getResult();
		assertEquals(expected.size(), again.size());

		String[] two = expected.stream().limit(2).toArray(String[]::new);
		List<SalesOrder> byCode = connector.getSalesOrderList(two, true, null).getResult();
		// These are compared as lists: orders fetched by code must come back in the order the
		// codes were given.
		assertEquals(List.of(two), byCode.stream().map(SalesOrder::getExtOrderCode).collect(Collectors.toList()));
	}
}
