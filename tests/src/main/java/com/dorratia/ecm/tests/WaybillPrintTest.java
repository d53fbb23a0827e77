/*
 * Boots the platform's start-up services once, stores a shipper location and a shop, then stores
 * two sales orders for that shop and builds one express print request from them. The filler gives
 * a preview with one page per order, whose text elements are checked by key. It also gives an
 * actual print whose elements are moved by the offset preferences. The preferences are set before
 * the request is built and are put back to their defaults in the finally block, whatever the
 * outcome.
 */
package com.dorratia.ecm.tests;

import static org.junit.Assert.assertEquals;

import com.dorratia.ecm.kittyhawk.Activator;
import com.dorratia.ecm.kittyhawk.express.ExpressPrintFiller;
import com.dorratia.ecm.kittyhawk.express.PrintRequestBuilder;
import com.dorratia.ecm.kittyhawk.model.geography.PlainLocation;
import com.dorratia.ecm.kittyhawk.model.shipment.ShipmentLocation;
import com.dorratia.ecm.kittyhawk.model.shipment.ShipperLocation;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrder;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrderLine;
import com.dorratia.ecm.kittyhawk.model.trade.Shop;
import com.dorratia.ecm.kittyhawk.model.trade.ShopType;
import com.dorratia.ecm.kittyhawk.oms.core.services.SalesOrderService;
import com.dorratia.ecm.kittyhawk.oms.core.services.ShipperLocationService;
import com.dorratia.ecm.kittyhawk.oms.core.services.ShopService;
import com.dorratia.ecm.kittyhawk.order.dto.ExpressOrder;
import com.dorratia.solarrcp.core.service.BizServiceRegistry;
import com.dorratia.solarrcp.core.startup.IStartupInitializeService;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JasperPrint;

import org.eclipse.jface.preference.IPreferenceStore;
import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/** Express waybills filled from stored orders the way ExpressPrintDialog does it, with the built-in default template. */
public class WaybillPrintTest {
	/**
	 * Set only in startServices, so order() must not run before the class set-up has finished.
	 */
	private static SalesOrderService orders;
	/**
	 * Holds the instance ShopService.add returned, and every stored order points at it.
	 */
	private static Shop shop;

	@BeforeClass
	public static void startServices() throws Exception {
		BundleContext ctx = FrameworkUtil.getBundle(WaybillPrintTest.class).getBundleContext();
		((IStartupInitializeService) ctx.getService(ctx.getServiceReference(IStartupInitializeService.class.getName()))).setUp();
		orders = (SalesOrderService) BizServiceRegistry.get("com.dorratia.ecm.oms.SalesOrderService");
		ShipperLocation sl = new ShipperLocation();
		sl.setLocationInfo(location("Li Sender", "13800001111", null, "Hangzhou", "Sender Road 8"));
		shop = new Shop();
		shop.setName("print shop");
		shop.setShopType(ShopType.TAOBAO);
		// The shipper location is stored first and the returned instance is attached, so the shop
		// stored next refers to it; its contact person is what SENDER_NAME shows.
		shop.setShipperAddress(((ShipperLocationService) BizServiceRegistry.get("com.dorratia.ecm.oms.ShipperLocationService")).add(sl));
		shop = ((ShopService) BizServiceRegistry.get("com.dorratia.ecm.oms.ShopService")).add(shop);
	}

	/**
	 * The region is always "Zhejiang", and the phone may be null (the shipper has none). A
	 * receiver in "Ningbo" therefore reads "ZhejiangNingbo" in RECEIVER_ADDRESS1, which joins
	 * region and city.
	 */
	private static ShipmentLocation location(String person, String mobile, String phone, String city, String street) {
		PlainLocation address = new PlainLocation();
		address.setRegionName("Zhejiang");
		address.setCityName(city);
		address.setAddress2(street);
		ShipmentLocation loc = new ShipmentLocation();
		loc.setContactPerson(person);
		loc.setMobile(mobile);
		loc.setPhone(phone);
		loc.setAddress(address);
		return loc;
	}

	/** As the new-order wizard stores it; the goods name is what ExpressPrintDialog copies from the lines. */
	private static SalesOrder order(String receiver, String phone, String street, String goods) {
		// Every order gets status 36 and one line at 25 x 2 with no discount; calSubTotal runs
		// before the line is added. The quantity 2 is what GOODS_NUMBER later prints.
		SalesOrder o = new SalesOrder();
		o.setShopSource(shop);
		o.setOrderStatus(36);
		o.setDateOrdered(new Date());
		o.setDeliveryLocation(location(receiver, "13911112222", phone, "Ningbo", street));
		SalesOrderLine l = new SalesOrderLine();
		l.setSalesName(goods);
		l.setListPrice(new BigDecimal("25"));
		l.setQuantityOrdered(new BigDecimal("2"));
		l.setDiscountAmount(BigDecimal.ZERO);
		l.calSubTotal();
		o.addOrderLine(l);
		o = orders.add(o);
		// Set on the instance that add returned, which is the one handed to the print request.
		o.setGoodsNameInExpressBill(goods);
		return o;
	}

	/**
	 * Maps each element's key to the element on that page; if two elements share a key, the later
	 * one wins.
	 */
	private static Map<String, JRPrintElement> elements(JasperPrint print, int page) {
		Map<String, JRPrintElement> elements = new HashMap<String, JRPrintElement>();
		for (JRPrintElement e : print.getPages().get(page).getElements())
			elements.put(e.getKey(), e);
		return elements;
	}

	private static String text(Map<String, JRPrintElement> elements, String key) {
		// Throws NullPointerException if the key is absent and ClassCastException if the element
		// is not text.
		return ((JRPrintText) elements.get(key)).getFullText();
	}

	@Test
	public void defaultTemplateFilledFromOrdersAndShiftedByTheOffsets() throws Exception {
		IPreferenceStore prefs = Activator.getDefault().getPreferenceStore();
		// Goods name and goods number are only expected on the waybill while these two are on; the
		// offsets are millimetre strings.
		prefs.setValue("printGoodsName", true);
		prefs.setValue("printGoodsNumber", true);
		prefs.setValue("printXOffset", "10");
		prefs.setValue("printYOffset", "5");
		try {
			// The orders keep list order, so page 0 belongs to Wang Receiver and page 1 to Zhao
			// Second.
			ExpressOrder request = PrintRequestBuilder.buildRequest(Arrays.asList(
					order("Wang Receiver", "0571-88880001", "Zhongshan Road 100", "Green Tea"),
					order("Zhao Second", "021-66660002", "Century Avenue 200", "Porcelain Cup")));
			request.setTemplateCode("et_sto_000017");
			ExpressPrintFiller filler = new ExpressPrintFiller(request);
			JasperPrint preview = filler.fillPreviewReport();
			// One page per order in the request.
			assertEquals(2, preview.getPages().size());
			Map<String, JRPrintElement> first = elements(preview, 0);
			assertEquals("Wang Receiver", text(first, "RECEIVER_NAME"));
			assertEquals("ZhejiangNingbo", text(first, "RECEIVER_ADDRESS1"));
			assertEquals("Zhongshan Road 100", text(first, "RECEIVER_ADDRESS2"));
			assertEquals("0571-88880001", text(first, "RECEIVER_TELPHONE"));
			assertEquals("13911112222", text(first, "RECEIVER_MOBILE"));
			assertEquals("Green Tea", text(first, "GOODS_NAME"));
			assertEquals("2", text(first, "GOODS_NUMBER"));
			assertEquals("Li Sender", text(first, "SENDER_NAME"));
			// The second page carries the goods name of the second order.
			assertEquals("Porcelain Cup", text(elements(preview, 1), "GOODS_NAME"));

			// the print (not the preview) is moved by the offsets: 10 mm = 28 points, 5 mm = 14 points
			Map<String, JRPrintElement> printed = elements(filler.fillActualPrintReport(), 0);
			// The preview position is the base, so only the offsets separate the two.
			assertEquals(first.get("RECEIVER_NAME").getX() + 28, printed.get("RECEIVER_NAME").getX());
			assertEquals(first.get("RECEIVER_NAME").getY() + 14, printed.get("RECEIVER_NAME").getY());
			assertEquals("Wang Receiver", text(printed, "RECEIVER_NAME"));
		} finally {
			// Restores all four keys even when an assertion failed.
			for (String key : new String[] { "printGoodsName", "printGoodsNumber", "printXOffset", "printYOffset" })
				prefs.setToDefault(key);
		}
	}
}
