/*
 * Runs the order, shop, flag and contacts services inside the OSGi platform against one shared
 * database, and drives two UI parts through SWT widgets. startServices runs the startup
 * initializer once, takes each service from BizServiceRegistry by id and creates the shared shop;
 * every test depends on that. The tests share stored data and order counts, so they use their own
 * buyers or shops, filter by shop, or compare counts before and after rather than relying on
 * absolute values. order builds an unsaved order, and newOrder stores one.
 */
package com.dorratia.ecm.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dorratia.base.search.Search;
import com.dorratia.core.lang.UAException;
import com.dorratia.ecm.kittyhawk.core.services.LimitationReachedException;
import com.dorratia.ecm.kittyhawk.core.services.OperationLogService;
import com.dorratia.ecm.kittyhawk.crm.core.services.ContactsService;
import com.dorratia.ecm.kittyhawk.model.common.OperationLog;
import com.dorratia.ecm.kittyhawk.model.crm.Contacts;
import com.dorratia.ecm.kittyhawk.model.geography.PlainLocation;
import com.dorratia.ecm.kittyhawk.model.shipment.ShipmentLocation;
import com.dorratia.ecm.kittyhawk.model.shipment.ShipperLocation;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrder;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrderFlag;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrderLine;
import com.dorratia.ecm.kittyhawk.model.trade.Shop;
import com.dorratia.ecm.kittyhawk.model.trade.ShopType;
import com.dorratia.ecm.kittyhawk.model.utils.ContactsUtils;
import com.dorratia.ecm.kittyhawk.oms.core.services.OrderDownloadResult;
import com.dorratia.ecm.kittyhawk.oms.core.services.SalesOrderActions;
import com.dorratia.ecm.kittyhawk.oms.core.services.SalesOrderFlagService;
import com.dorratia.ecm.kittyhawk.oms.core.services.SalesOrderService;
import com.dorratia.ecm.kittyhawk.oms.core.services.ShipperLocationService;
import com.dorratia.ecm.kittyhawk.oms.core.services.ShopService;
import com.dorratia.ecm.kittyhawk.oms.ui.FilterNode;
import com.dorratia.ecm.kittyhawk.oms.ui.SalesOrderFilterTree;
import com.dorratia.ecm.kittyhawk.oms.ui.wizard.SalesOrderWizard;
import com.dorratia.ecm.kittyhawk.reporting.ui.views.DashBoardView;
import com.dorratia.solarrcp.core.service.BizServiceRegistry;
import com.dorratia.solarrcp.core.startup.IStartupInitializeService;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/** The order services as kittyhawk's InitializeJob registers them, on the platform's (fresh) H2 database. */
public class SalesOrderServicesTest {
	private static SalesOrderService orders;
	private static ShopService shops;
	private static SalesOrderFlagService flags;
	private static ContactsService contacts;
	private static Shop shop;

	@BeforeClass
	public static void startServices() throws Exception {
		// The initializer comes from the bundle's OSGi service registry; its setUp must run before
		// the lookups below, since get returns null for an id not registered.
		BundleContext ctx = FrameworkUtil.getBundle(SalesOrderServicesTest.class).getBundleContext();
		((IStartupInitializeService) ctx.getService(ctx.getServiceReference(IStartupInitializeService.class.getName()))).setUp();
		orders = (SalesOrderService) BizServiceRegistry.get("com.dorratia.ecm.oms.SalesOrderService");
		shops = (ShopService) BizServiceRegistry.get("com.dorratia.ecm.oms.ShopService");
		flags = (SalesOrderFlagService) BizServiceRegistry.get("com.dorratia.ecm.oms.SalesOrderFlagService");
		contacts = (ContactsService) BizServiceRegistry.get("com.dorratia.ecm.crm.ContactsService");
		// This one shop serves most tests; tests that need per-shop counts or ownership checks
		// make a shop of their own.
		shop = newShop("taobao shop");
	}

	/** As the new-shop wizard does: the new shipper address is stored first, then the shop. */
	private static Shop newShop(String name) {
		Shop s = new Shop();
		s.setName(name);
		s.setShopType(ShopType.TAOBAO);
		ShipmentLocation loc = new ShipmentLocation();
		loc.setContactPerson("seller");
		loc.setMobile("13800000000");
		ShipperLocation sl = new ShipperLocation();
		sl.setLocationInfo(loc);
		// shopAndOrderWithLines relies on this link when it checks that the location is in use.
		s.setShipperAddress(((ShipperLocationService) BizServiceRegistry.get("com.dorratia.ecm.oms.ShipperLocationService")).add(sl));
		return shops.add(s);
	}

	private static SalesOrderLine line(String name, String price, String qty) {
		SalesOrderLine l = new SalesOrderLine();
		l.setSalesName(name);
		l.setListPrice(new BigDecimal(price));
		l.setQuantityOrdered(new BigDecimal(qty));
		// Discount is zeroed before calSubTotal so each subtotal is price times quantity, as the
		// totals asserted later expect, e.g. 5.00 × 2 = 10.00.
		l.setDiscountAmount(BigDecimal.ZERO);
		l.calSubTotal();
		return l;
	}

	private static SalesOrder order(Shop s, int status, String buyer, String extCode, Date ordered) {
		SalesOrder o = new SalesOrder();
		o.setShopSource(s);
		o.setOrderStatus(status);
		// Hand-entered orders pass null here; downloaded ones pass a code such as T1, which
		// saveOrders is expected to match on.
		o.setExtOrderCode(extCode);
		o.setDateOrdered(ordered);
		// This freight is why receivables are the goods total plus 10, e.g. 20.50 + 10.00 = 30.50.
		o.setReceivableFreight(new BigDecimal("10.00"));
		Contacts c = new Contacts();
		c.setName(buyer);
		// The buyer string goes into both the name and the IM id, so buyerContactsAndAddress can
		// find the contact by that id.
		c.setWangWangId(buyer);
		o.setContacts(c);
		// Every built order starts with one tea line of 2 × 5.00 = 10.00.
		o.addOrderLine(line("tea", "5.00", "2"));
		return o;
	}

	/** As the new-order wizard does. */
	private static SalesOrder newOrder(Shop s, int status, String buyer) {
		return orders.add(order(s, status, buyer, null, new Date()));
	}

	@Test
	public void shopAndOrderWithLines() {
		assertEquals(shop, shops.findById(shop.getId()));
		assertTrue(shops.getShops().contains(shop));
		ShipperLocationService locations = (ShipperLocationService) BizServiceRegistry.get("com.dorratia.ecm.oms.ShipperLocationService");
		assertTrue(locations.isInUse(shops.findById(shop.getId()).getShipperAddress()));
		Shop empty = newShop("empty shop");
		assertTrue(shops.canDelete(empty));
		// Once the empty shop owns an order, canDelete must refuse it.
		newOrder(empty, 33, "b0");
		assertFalse("a shop with orders", shops.canDelete(empty));

		SalesOrder first = newOrder(shop, 33, "b1");
		SalesOrder second = newOrder(shop, 33, "b2");
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		// An order code is today's date as yyyyMMdd plus six digits, and two orders made in a row
		// get consecutive numbers.
		assertTrue(first.getOrderCode(), first.getOrderCode().matches(today + "\\d{6}"));
		assertEquals(Long.parseLong(first.getOrderCode()) + 1, Long.parseLong(second.getOrderCode()));
		// Each line has an id after the add, so the lines were stored along with the order.
		for (SalesOrderLine l : first.getOrderLines())
			assertNotNull(l.getId());

		orders.addOrderLine(first, line("cup", "3.50", "3"));
		SalesOrder stored = orders.findSalesOrder(first.getId());
		assertEquals(2, stored.getOrderLines().size());
		// Tea 10.00 plus cup 3 × 3.50 = 10.50 gives 20.50, freight makes 30.50, and quantity is 2
		// + 3 = 5. compareTo ignores scale, so 20.5 and 20.50 match where equals would not.
		assertEquals(0, new BigDecimal("20.50").compareTo(stored.getGrandTotal()));
		assertEquals(0, new BigDecimal("30.50").compareTo(stored.getReceivables()));
		assertEquals(0, new BigDecimal("5").compareTo(orders.getTotalQuantity(stored)));
	}

	@Test
	public void editAndDeleteLines() throws UAException {
		SalesOrder o = newOrder(shop, 33, "b3");
		orders.addOrderLine(o, line("cup", "3.50", "3"));
		o = orders.findSalesOrder(o.getId());
		SalesOrderLine tea = null;
		for (SalesOrderLine l : o.getOrderLines())
			if ("tea".equals(l.getSalesName()))
				tea = l;
		// as ModifySalesOrderLine: the edited values are copied back onto the stored line
		SalesOrderLine edited = new SalesOrderLine();
		// The edit goes through a copy and is written back, so the line passed to updateLine is
		// still the stored object with its id.
		tea.valueCopy(edited);
		edited.setQuantityOrdered(new BigDecimal("4"));
		edited.calSubTotal();
		edited.valueCopy(tea);
		orders.updateLine(tea, true);
		o = orders.findSalesOrder(o.getId());
		// Tea is now 4 × 5.00 = 20.00, plus the cup's 10.50, giving 30.50.
		assertEquals(0, new BigDecimal("30.50").compareTo(o.getGrandTotal()));

		List<SalesOrderLine> lines = new ArrayList<SalesOrderLine>();
		for (SalesOrderLine l : o.getOrderLines())
			if ("cup".equals(l.getSalesName()))
				lines.add(l);
		// findOrderOfLines resolves the single order owning all the given lines; the removal is
		// then expected to leave one operation-log entry keyed by the order id as text.
		orders.removeOrderLines(orders.findOrderOfLines(lines), lines, "out of stock");
		o = orders.findSalesOrder(o.getId());
		assertEquals(1, o.getOrderLines().size());
		// Only tea's 20.00 remains; receivables are 20.00 + 10.00 = 30.00.
		assertEquals(0, new BigDecimal("20.00").compareTo(o.getGrandTotal()));
		assertEquals(0, new BigDecimal("30.00").compareTo(o.getReceivables()));
		Search log = new Search();
		log.addFilterEqual("entityId", o.getId().toString());
		List<OperationLog> entries = ((OperationLogService) BizServiceRegistry
				.get("com.dorratia.ecm.kittyhawk.core.services.OperationLogService")).executeQuery(log);
		assertEquals(1, entries.size());
		assertEquals(SalesOrderActions.REMOVE_ORDERLINE_FROM_ORDER.getActionName(), entries.get(0).getOperationName());

		List<SalesOrderLine> mixed = new ArrayList<SalesOrderLine>(o.getOrderLines());
		mixed.addAll(newOrder(shop, 33, "b4").getOrderLines());
		try {
			// Lines from two orders have no single owner, so UAException is expected.
			orders.findOrderOfLines(mixed);
			fail("lines of two orders");
		} catch (UAException expected) {
		}
	}

	@Test
	public void flagAndComment() {
		SalesOrderFlag mine = new SalesOrderFlag();
		mine.setName("call back");
		mine.setIsSystem(false);
		mine = flags.add(mine);
		// as the flag preference page makes a flag the default one
		List<SalesOrderFlag> all = flags.getAllEntities();
		// Every flag is set, mine to true and all others to false, and all are saved in one update
		// so exactly one is default.
		for (SalesOrderFlag f : all)
			f.setIsDefault(f.equals(mine));
		flags.update(all);
		assertEquals(mine, flags.getDefaultFlag());
		assertEquals(mine, flags.findFlag(mine.getId()));

		SalesOrder o = newOrder(shop, 36, "b5");
		o.setFlag(flags.getDefaultFlag());
		o.setOrderComments("wants red");
		orders.update(o);
		o = orders.findSalesOrder(o.getId());
		assertEquals(mine, o.getFlag());
		assertEquals("wants red", o.getOrderComments());

		o.setFlag(null);
		// Clearing the flag through the collection update must persist too, leaving null.
		orders.update(Arrays.asList(o));
		assertNull(orders.findSalesOrder(o.getId()).getFlag());
	}

	@Test
	public void buyerContactsAndAddress() {
		SalesOrder o = newOrder(shop, 36, "b6");
		Contacts c = o.getContacts();
		c.setMobile("13900000000");
		PlainLocation home = new PlainLocation();
		home.setCityName("Hangzhou");
		home.setAddress2("West Lake Road 1");
		c.setDeliveryAddress(home);
		orders.saveContacts(o, c);

		// The contact is found by the shop's network type and the buyer's IM id b6, and must carry
		// the mobile saved through saveContacts.
		Contacts found = contacts.findByTradeIMID(contacts.getNetworkNameType(shop), "b6");
		assertEquals("13900000000", found.getMobile());
		assertEquals(found, contacts.findContacts(shop, "b6"));
		assertNull(contacts.findContacts(shop, "nobody"));
		// b6 is used by this one order only, so the count is 1.
		assertEquals(1, orders.countContactOrders(found));

		// as CopyDeliveryAddressFromContacts
		o.setDeliveryLocation(ContactsUtils.createShipmentLocationFromContacts(found));
		// The delivery location copied from the contact must keep its city and mobile once stored.
		orders.update(o);
		ShipmentLocation delivery = orders.findSalesOrder(o.getId()).getDeliveryLocation();
		assertEquals("Hangzhou", delivery.getCityName());
		assertEquals("13900000000", delivery.getMobile());
	}

	@Test
	public void deleteOrders() {
		List<SalesOrder> two = Arrays.asList(newOrder(shop, 33, "b7"), newOrder(shop, 33, "b8"));
		// The count is taken before and after because other tests' orders share the table.
		int before = orders.count(new Search());
		orders.delete(two);
		assertEquals(before - 2, orders.count(new Search()));
		for (SalesOrder o : two)
			assertNull(orders.findSalesOrder(o.getId()));
	}

	@Test
	public void downloadedOrdersMergeByExternalCode() {
		Shop s = newShop("download shop");
		// T1 is new to this shop, so one order counts as new.
		OrderDownloadResult r = orders.saveOrders(new ArrayList<SalesOrder>(Arrays.asList(order(s, 33, "d1", "T1", new Date()))), s);
		assertEquals(1, r.getNewNum());
		assertFalse(r.isUnchanged());
		// paid meanwhile: the stored order is updated, not added again
		r = orders.saveOrders(new ArrayList<SalesOrder>(Arrays.asList(order(s, 36, "d1", "T1", new Date()))), s);
		// The same external code T1 arrives with status 36: the stored order is updated, not
		// added, and no longer counts as unpaid.
		assertEquals(0, r.getNewNum());
		assertEquals(1, r.getUpdateNum());
		List<SalesOrder> stored = orders.findOrdersByShop(s);
		assertEquals(1, stored.size());
		assertEquals(36, stored.get(0).getOrderStatus().intValue());
		assertTrue(orders.findUnpaidOrders(s).isEmpty());
		// nothing new the third time
		r = orders.saveOrders(new ArrayList<SalesOrder>(Arrays.asList(order(s, 36, "d1", "T1", new Date()))), s);
		assertTrue(r.isUnchanged());
		// a batch that fails part way stores none of it: T1 stays paid
		SalesOrder noBuyer = order(s, 33, "d2", "T2", new Date());
		noBuyer.setContacts(null);
		try {
			// The first order here would set T1 to status 1, and the second has no buyer and must
			// fail; the status check after shows that the first change was not kept.
			orders.saveOrders(new ArrayList<SalesOrder>(Arrays.asList(order(s, 1, "d1", "T1", new Date()), noBuyer)), s);
			fail("order without a buyer");
		} catch (NullPointerException expected) {
		}
		assertEquals(36, orders.findOrdersByShop(s).get(0).getOrderStatus().intValue());
		// The shop still owns T1, so it can't be deleted.
		assertFalse(shops.canDelete(s));
	}

	/** As StartOrderSyncDaemon toggles a shop's order monitor. */
	@Test
	public void orderMonitorStartsOnceAndStops() {
		Shop s = newShop("monitored shop");
		assertFalse(shops.hasJobs(s));
		shops.scheduleJobs(s);
		// A second scheduleJobs must not add jobs: the job manager, queried with the shop as job
		// family, finds just two.
		shops.scheduleJobs(s);
		assertEquals("new-order and unpaid-order job", 2, Job.getJobManager().find(s).length);
		shops.cancelJobs(s);
		assertFalse(shops.hasJobs(s));
	}

	private static Set<Long> ids(FilterNode node, Shop s) {
		// Each node's search is narrowed to one shop so orders from other tests stay out; sets
		// make the comparison independent of order.
		Search search = node.buildSearch();
		search.addFilterEqual("shopSource", s);
		Set<Long> ids = new HashSet<Long>();
		for (SalesOrder o : orders.executeQuery(search))
			ids.add(o.getId());
		return ids;
	}

	private static Set<Long> ids(SalesOrder... os) {
		Set<Long> ids = new HashSet<Long>();
		for (SalesOrder o : os)
			ids.add(o.getId());
		return ids;
	}

	@Test
	public void filterTreeNodes() {
		Shop s = newShop("filter shop");
		// 24 hours back from now, so the cancelled order falls under yesterdayOrdered and not
		// todayOrdered.
		Date yesterday = new Date(System.currentTimeMillis() - 24L * 3600 * 1000);
		SalesOrder unpaid = newOrder(s, 33, "f1");
		SalesOrder toShip = newOrder(s, 36, "f2");
		// Status 51 and marked express printed, this is the only order that shipped and
		// expressTodayPrinted should find, and the only one that expressNotPrinted leaves out.
		SalesOrder shipped = orders.markExpressPrinted(Arrays.asList(newOrder(s, 51, "f3"))).get(0);
		SalesOrder done = order(s, 1, "f4", null, new Date());
		// Status 1 with a receive-confirmation date: completed and latest30Completed must find
		// this order alone.
		done.setDateBuyerConfirmReceive(new Date());
		done = orders.add(done);
		SalesOrder cancelled = orders.add(order(s, 2, "f5", null, yesterday));

		assertEquals(ids(unpaid), ids(SalesOrderFilterTree.awaitingPayment(), s));
		assertEquals(ids(toShip), ids(SalesOrderFilterTree.awaitingShipping(), s));
		assertEquals(ids(shipped), ids(SalesOrderFilterTree.shipped(), s));
		assertEquals(ids(done), ids(SalesOrderFilterTree.completed(), s));
		assertEquals(ids(cancelled), ids(SalesOrderFilterTree.cancelled(), s));
		// Active covers the 33, 36 and 51 orders but not the done or cancelled ones.
		assertEquals(ids(unpaid, toShip, shipped), ids(SalesOrderFilterTree.activeOrders(), s));
		assertEquals(ids(unpaid, toShip, shipped, done, cancelled), ids(SalesOrderFilterTree.allOrders(), s));
		// Every order but the cancelled one was ordered today.
		assertEquals(ids(unpaid, toShip, shipped, done), ids(SalesOrderFilterTree.todayOrdered(), s));
		assertEquals(ids(cancelled), ids(SalesOrderFilterTree.yesterdayOrdered(), s));
		assertEquals(ids(shipped), ids(SalesOrderFilterTree.expressTodayPrinted(), s));
		assertEquals(ids(unpaid, toShip, done, cancelled), ids(SalesOrderFilterTree.expressNotPrinted(), s));
		assertEquals(ids(done), ids(SalesOrderFilterTree.latest30Completed(), s));
	}

	private static String expectedDealCounts() {
		StringBuilder counts = new StringBuilder();
		// Each row is the node's label, the full-width colon, and that node's count over all
		// shops; pressShow picks out result rows by the same colon.
		for (FilterNode node : new FilterNode[] { SalesOrderFilterTree.todayPaid(), SalesOrderFilterTree.yesterdayPaid(),
				SalesOrderFilterTree.thisWeekCompleted(), SalesOrderFilterTree.thisMonthCompleted(), SalesOrderFilterTree.latest30Completed() })
			counts.append(node.getLabel()).append("：").append(orders.count(node.buildSearch())).append('\n');
		return counts.toString();
	}

	/** Presses 经营看板's Show and returns its rows once they show the expected counts, or after 10 s. */
	private static String pressShow(Shell shell, String expected) throws InterruptedException {
		List<Label> rows = new ArrayList<Label>();
		Button show = null;
		// One pass over the control tree finds the Show button and each label containing the
		// colon, kept in tree order as the result rows.
		for (Control control : allControls(shell)) {
			if (control instanceof Button && "Show".equals(((Button) control).getText()))
				show = (Button) control;
			if (control instanceof Label && ((Label) control).getText().contains("："))
				rows.add((Label) control);
		}
		// Fires the button's selection listeners directly, without a real mouse event.
		show.notifyListeners(SWT.Selection, new Event());
		StringBuilder shown = new StringBuilder();
		// Polls until the rows match or 10000 ms pass: each round runs every pending display event
		// so work posted to the display can update the labels, waits 20 ms, then reads the rows
		// again.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && !shown.toString().equals(expected);) {
			while (shell.getDisplay().readAndDispatch())
				;
			Thread.sleep(20);
			shown.setLength(0);
			for (Label row : rows)
				shown.append(row.getText()).append('\n');
		}
		// On timeout the last text read is returned, so the assertion shows what the dashboard
		// actually displayed.
		return shown.toString();
	}

	/** 经营看板: Show counts the orders of the completed-deal nodes of 订单查询, and counts again when pressed again. */
	@Test
	public void dashboardShowsTheDealCounts() throws InterruptedException {
		Shell shell = new Shell(Display.getDefault());
		try {
			new DashBoardView().createPartControl(shell);
			String before = expectedDealCounts();
			assertEquals(before, pressShow(shell, before));
			SalesOrder done = order(shop, 1, "g1", null, new Date());
			// Paid and receive-confirmed now, this order changes the expected counts; the check
			// below proves they differ, so the second press must recount.
			done.setDatePaid(new Date());
			done.setDateBuyerConfirmReceive(new Date());
			orders.add(done);
			String after = expectedDealCounts();
			assertFalse(before.equals(after));
			assertEquals(after, pressShow(shell, after));
		} finally {
			shell.dispose();
		}
	}

	/** 登记新订单, page 交易信息: a goods total is typed as it stands, decimal point included, and the receivables follow it. */
	@Test
	public void newOrderWizardTakesATypedGoodsTotal() {
		Shell shell = new Shell(Display.getDefault());
		try {
			SalesOrderWizard wizard = new SalesOrderWizard();
			// addPages must run before getPage can find the page by its title; only that page's
			// controls are built, directly on the shell.
			wizard.addPages();
			wizard.getPage("交易信息").createControl(shell);
			Text total = textAfter(shell, "商品总价");
			// A trailing decimal point must stay in the field during typing, neither rejected nor
			// reformatted.
			total.setText("12.");
			assertEquals("12.", total.getText());
			total.setText("12.5");
			// With nothing else typed on the page, the receivables field must read 12.5; compareTo
			// ignores scale.
			assertEquals(0, new BigDecimal("12.5").compareTo(new BigDecimal(textAfter(shell, "合计应收").getText())));
		} finally {
			shell.dispose();
		}
	}

	/** The text field that follows the label with this text. */
	private static Text textAfter(Composite parent, String label) {
		for (Control control : allControls(parent)) {
			if (control instanceof Label && ((Label) control).getText().contains(label)) {
				// Returns the label's next sibling in its parent, which must be the Text; null
				// comes back only when no label contains the text.
				List<Control> siblings = Arrays.asList(control.getParent().getChildren());
				return (Text) siblings.get(siblings.indexOf(control) + 1);
			}
		}
		return null;
	}

	/** Every control under parent, parents before their children. */
	private static List<Control> allControls(Composite parent) {
		List<Control> all = new ArrayList<Control>(Arrays.asList(parent.getChildren()));
		// Children are appended while the index walks the list, so the loop reaches every level
		// breadth first; parent itself is not in the list.
		for (int i = 0; i < all.size(); i++)
			if (all.get(i) instanceof Composite)
				all.addAll(Arrays.asList(((Composite) all.get(i)).getChildren()));
		return all;
	}

	@Test
	public void trialLimitRefusesThe101stOrder() {
		List<SalesOrder> added = new ArrayList<SalesOrder>();
		try {
			// Counting starts from the current total, which includes other tests' orders, and
			// orders are added until there are 100; if 100 or more already exist, nothing is
			// added.
			for (int n = orders.count(new Search()); n < 100; n++)
				added.add(newOrder(shop, 33, "t" + n));
			try {
				newOrder(shop, 33, "t100");
				fail("101st order");
			} catch (LimitationReachedException expected) {
			}
			try {
				// A downloaded order must hit the same limit as one entered by hand.
				orders.saveOrders(new ArrayList<SalesOrder>(Arrays.asList(order(shop, 33, "t101", "T101", new Date()))), shop);
				fail("101st downloaded order");
			} catch (LimitationReachedException expected) {
			}
			assertEquals(100, orders.count(new Search()));
		} finally {
			// Only the orders this test added are deleted, which brings the total back below the
			// limit for later tests.
			orders.delete(added);
		}
	}
}
