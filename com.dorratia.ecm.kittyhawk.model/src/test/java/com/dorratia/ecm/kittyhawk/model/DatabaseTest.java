/*
 * Copies the template database into a fresh temporary folder before each test, opens it through
 * the persistence unit and checks what it holds. The tests cover saving and reading back entities,
 * searches, the order number sequence and rollback. Each test gets its own copy, so data saved in
 * one test never reaches another. The factory field always holds the open factory that @After
 * closes, so a test that closes it must assign a new one.
 */
package com.dorratia.ecm.kittyhawk.model;

import static org.junit.Assert.*;

import com.dorratia.base.dao.jpa.DaoFactory;
import com.dorratia.base.dao.jpa.GeneralDAO;
import com.dorratia.base.dao.jpa.GenericDAOImpl;
import com.dorratia.base.dao.jpa.PersistenceContextPattern;
import com.dorratia.base.search.Filter;
import com.dorratia.base.search.Search;
import com.dorratia.base.search.SearchResult;
import com.dorratia.core.io.IOUtil;
import com.dorratia.ecm.kittyhawk.model.common.BusinessSequence;
import com.dorratia.ecm.kittyhawk.model.crm.Contacts;
import com.dorratia.ecm.kittyhawk.model.crm.NetworkNameType;
import com.dorratia.ecm.kittyhawk.model.shipment.ShipmentLocation;
import com.dorratia.ecm.kittyhawk.model.shipment.ShipperLocation;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrder;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrderFlag;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrderLine;
import com.dorratia.ecm.kittyhawk.model.trade.Shop;
import com.dorratia.ecm.kittyhawk.model.trade.ShopType;
import com.dorratia.solarrcp.core.db.ELDaoFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.PersistenceException;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The shipped template database opened as KHDatabase opens it on a first start, and the DAOs and
 * searches on it. (KHDatabase itself needs the running platform for its install location.)
 */
public class DatabaseTest {
	/**
	 * The type arguments give GenericDAOImpl the entity and key types; the classes are static, so
	 * initSpecificDao can create them without a DatabaseTest instance.
	 */
	public static class ShopDao extends GenericDAOImpl<Shop, Integer> {
	}

	public static class OrderDao extends GenericDAOImpl<SalesOrder, Long> {
	}

	public static class LineDao extends GenericDAOImpl<SalesOrderLine, Long> {
	}

	public static class FlagDao extends GenericDAOImpl<SalesOrderFlag, Integer> {
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private String dbPath;
	private DaoFactory factory;
	private ShopDao shops;
	private OrderDao orders;

	/**
	 * As KHDatabase.copyInitDatabase and connect(true): copy the template into data/, open it only
	 * if it exists, with the password the program computes.
	 */
	@Before
	public void firstStart() throws Exception {
		// The database name is the path without a suffix; the file copied below is that name plus
		// .h2.db.
		dbPath = new File(tmp.getRoot(), "data/uaecm").getPath();
		new File(dbPath).getParentFile().mkdirs();
		IOUtil.copyStream(Thread.currentThread().getContextClassLoader().getResourceAsStream("resources/uaecm.h2.db"),
				new FileOutputStream(dbPath + ".h2.db"));
		factory = open(dbPath);
		shops = factory.initSpecificDao(ShopDao.class);
		orders = factory.initSpecificDao(OrderDao.class);
	}

	/**
	 * Opens the unit named uaecm with the template's properties for the path, one persistence
	 * context per transaction, and the model bundle's class loader.
	 */
	private static DaoFactory open(String path) {
		return ELDaoFactory.init(UaecmTemplate.properties(path, true), "uaecm",
				PersistenceContextPattern.PER_TRANSACTION, Activator.class.getClassLoader());
	}

	@After
	public void disconnect() {
		factory.close();
	}

	@Test
	public void templateHoldsTheRowsTheProgramLooksUpAndNoOrders() {
		GeneralDAO dao = factory.getGeneralDao();
		// The shipped template already holds the order counter at 0, the network types and five
		// flags, one of them a default system flag, and no orders or shops.
		assertEquals(0L, dao.find(BusinessSequence.class, "salesOrderSeq").getSequenceNumber());
		assertEquals("旺旺", dao.find(NetworkNameType.class, NetworkNameType.WANGWANG_ID).getType());
		assertNotNull(dao.find(NetworkNameType.class, NetworkNameType.NAME));
		FlagDao flags = factory.initSpecificDao(FlagDao.class);
		Search s = new Search();
		s.addFilterEqual("isDefault", true);
		List<SalesOrderFlag> defaults = flags.search(s);
		assertEquals(1, defaults.size());
		assertTrue(defaults.get(0).getIsSystem());
		assertEquals(5, flags.count());
		assertEquals(0, orders.count());
		assertEquals(0, shops.findAll().size());
	}

	@Test
	public void openFailsWithoutDatabaseOrWithAnotherPassword() {
		// The setup factory is closed before the opens that throw, and a new one is assigned at
		// the end so @After closes an open factory.
		factory.close();
		try {
			// A missing database is not created: opening a path with no file throws
			// PersistenceException.
			open(new File(tmp.getRoot(), "missing/uaecm").getPath());
			fail();
		} catch (PersistenceException e) {
		}
		Map<String, Object> p = UaecmTemplate.properties(dbPath, true);
		// Only the standard JPA password property changes, and a wrong password also throws
		// PersistenceException.
		p.put("javax.persistence.jdbc.password", "other  ");
		try {
			ELDaoFactory.init(p, "uaecm", PersistenceContextPattern.PER_TRANSACTION, getClass().getClassLoader());
			fail();
		} catch (PersistenceException e) {
		}
		factory = open(dbPath);
		assertEquals(0, factory.initSpecificDao(OrderDao.class).count());
	}

	@Test
	public void shopOrderLinesAndBuyerAreSavedAndReadBack() {
		Shop shop = shop("淘宝小店");
		SalesOrder order = order(shop, 33, new Date());
		Contacts buyer = new Contacts();
		buyer.setName("张三");
		buyer.setTradeIMID(factory.getGeneralDao().find(NetworkNameType.class, NetworkNameType.WANGWANG_ID), "zhangsan");
		order.setContacts(buyer);
		// The unsaved lines go into a HashSet; the hash code depends only on the class, so the
		// lines stay findable after save assigns their ids.
		Set<SalesOrderLine> before = new HashSet<SalesOrderLine>();
		for (int i = 1; i <= 2; i++) {
			SalesOrderLine line = new SalesOrderLine();
			line.setSalesName("商品" + i);
			line.setQuantityOrdered(new BigDecimal(i));
			line.setListPrice(new BigDecimal("9.99"));
			// For the second item, quantity 2 at 9.99 gives 19.98, which is checked after the
			// read.
			line.calSubTotal();
			order.addOrderLine(line);
			before.add(line);
		}
		// one transaction, as SalesOrderService.add: the order (and its new buyer), then its lines
		factory.beginTransaction();
		order = orders.save(order);
		LineDao lines = factory.initSpecificDao(LineDao.class);
		SalesOrderLine[] saved = lines.save(order.getOwnOrderLines().toArray());
		factory.commitTransaction();
		assertEquals(2, saved.length);
		// Each saved line has an id and is found in the set, which by equals means the same
		// instance or the same id.
		for (SalesOrderLine line : saved) {
			assertTrue(line.validId() && before.contains(line));
		}

		// After the commit, find returns a new instance that is equal to the saved order because
		// the ids match.
		SalesOrder read = orders.find(order.getId());
		assertNotSame(order, read);
		assertEquals(order, read);
		assertEquals(2, read.getOrderLines().size());
		assertEquals(new BigDecimal("19.98"), read.getOrderLines().stream()
				.filter(l -> l.getSalesName().equals("商品2")).findFirst().get().getSubTotal());
		assertEquals("zhangsan", read.getContacts().getWangWangId());
		assertTrue(read.getContacts().validId());
		assertEquals(shop, read.getShopSource());
		assertEquals("发货人", read.getShopSource().getShipperAddress().getLocationInfo().getContactPerson());
		assertNull("the password is not stored", read.getShopSource().getLoginPwd());

		// remove returns true for the stored order and false for a new order without an id, and
		// afterwards no orders remain.
		assertTrue(orders.remove(read));
		assertFalse(orders.remove(new SalesOrder()));
		assertEquals(0, orders.count());
	}

	@Test
	public void searchFiltersSortsAndPages() {
		Shop a = shop("A");
		Shop b = shop("B");
		long day = 24L * 3600 * 1000;
		long now = System.currentTimeMillis();
		SalesOrder[] awaitingPayment = new SalesOrder[5];
		for (int i = 0; i < 5; i++) {
			// Shop A gets five status-33 orders dated now and one to four days back, then one
			// status-36 order; shop B gets one status-33 order.
			awaitingPayment[i] = orders.save(order(a, 33, new Date(now - i * day)));
		}
		orders.save(order(a, 36, new Date(now)));
		orders.save(order(b, 33, new Date(now)));

		Search s = new Search();
		s.addFilterEqual("shopSource", a);
		s.addFilter(Filter.equal("orderStatus", 33));
		// With page 1 and two results per page, the result is items [2] and [3]: the sort runs
		// newest first (true means descending) and pages count from 0. totalCount and count(s)
		// ignore paging and give 5.
		s.addSort("dateOrdered", true);
		s.setMaxResults(2);
		s.setPage(1);
		SearchResult<SalesOrder> page = orders.searchAndCount(s);
		assertEquals(5, page.getTotalCount());
		assertEquals(2, page.getResult().size());
		assertEquals(awaitingPayment[2], page.getResult().get(0));
		assertEquals(awaitingPayment[3], page.getResult().get(1));
		assertEquals(5, orders.count(s));

		s.clear();
		// The window from 1.5 to 0.5 days back, with the lower end included, holds only the order
		// from one day back; the shop is matched by name through the shopSource path.
		s.addFilterAnd(new Filter[] { Filter.greaterOrEqual("dateOrdered", new Date(now - 3 * day / 2)),
				Filter.lessThan("dateOrdered", new Date(now - day / 2)) });
		s.addFilterEqual("shopSource.name", "A");
		assertEquals(1, orders.search(s).size());
		assertEquals(awaitingPayment[1], orders.search(s).get(0));
	}

	@Test
	public void orderNumberSequenceAdvances() {
		GeneralDAO dao = factory.getGeneralDao();
		BusinessSequence seq = dao.find(BusinessSequence.class, "salesOrderSeq");
		seq.setPrefix("20240102");
		// The template starts the counter at 0, so two saves of +2 each read back 4, and the
		// prefix set before the first save is kept.
		seq.setSequenceNumber(seq.getSequenceNumber() + 2);
		dao.save(seq);
		seq = dao.find(BusinessSequence.class, "salesOrderSeq");
		seq.setSequenceNumber(seq.getSequenceNumber() + 2);
		dao.save(seq);
		BusinessSequence read = dao.find(BusinessSequence.class, "salesOrderSeq");
		assertEquals(4L, read.getSequenceNumber());
		assertEquals("20240102", read.getPrefix());
	}

	@Test
	public void workNotCommittedIsRolledBack() {
		factory.beginTransaction();
		Shop shop = new Shop();
		shops.save(shop);
		assertTrue(shop.validId());
		// Closing the connection drops the uncommitted shop: the count is 0, and after one kept
		// shop it is 1.
		factory.closeConnection();
		assertEquals(0, shops.count());
		factory.commitTransaction();
		shop("kept");
		assertEquals(1, shops.count());
	}

	private Shop shop(String name) {
		ShipmentLocation info = new ShipmentLocation();
		info.setContactPerson("发货人");
		ShipperLocation sl = new ShipperLocation();
		sl.setLocationInfo(info);
		Shop shop = new Shop();
		shop.setName(name);
		shop.setShopType(ShopType.TAOBAO);
		shop.setLoginPwd("secret");
		factory.beginTransaction();
		// The shipper location is saved first, and the instance returned by save is the one the
		// shop references, all in one transaction.
		shop.setShipperAddress(factory.getGeneralDao().save(sl));
		shop = shops.save(shop);
		factory.commitTransaction();
		return shop;
	}

	private static SalesOrder order(Shop shop, int status, Date dateOrdered) {
		SalesOrder order = new SalesOrder();
		order.setShopSource(shop);
		order.setOrderStatus(status);
		order.setDateOrdered(dateOrdered);
		return order;
	}
}
