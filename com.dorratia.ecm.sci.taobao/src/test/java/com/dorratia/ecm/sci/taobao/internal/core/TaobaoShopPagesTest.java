/*
 * Tests that the HTML and CSV order parsers and the page extractor read pages made by ShopServer
 * back into the values of one order. setUp writes a single tab-separated row, reads it with
 * ShopOrders.read, and starts a server holding that order. Each test then renders pages or CSV
 * text from it. The order is shared static state: tests that change its address or status put it
 * back, so the other tests still see the original row whatever order JUnit runs them in.
 */
package com.dorratia.ecm.sci.taobao.internal.core;

import static org.junit.Assert.*;

import com.dorratia.ecm.extmodels.taobao.TaobaoOrderStatus;
import com.dorratia.ecm.extmodels.taobao.TaobaoOrderStatusSource;
import com.dorratia.ecm.kittyhawk.model.common.PaymentMethod;
import com.dorratia.ecm.kittyhawk.model.crm.Contacts;
import com.dorratia.ecm.kittyhawk.model.shipment.ShipmentLocation;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrder;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrderLine;
import com.dorratia.ecm.sci.connector.HtmlParseResult;
import com.dorratia.ecm.sci.connector.SciHtmlPageType;
import com.dorratia.ecm.sci.exceptions.SciException;
import com.dorratia.ecm.sci.taobao.core.TaobaoHtmlExtractor;
import com.dorratia.stubs.shop.ShopOrders;
import com.dorratia.stubs.shop.ShopOrders.Order;
import com.dorratia.stubs.shop.ShopServer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The parsers on the pages and CSVs of the stand-in shop: every value lands where it belongs.
 */
public class TaobaoShopPagesTest {

	/**
	 * Text placed in front of the links the server writes into its pages; the extractor test
	 * expects detail links to be exactly this prefix plus the detail path.
	 */
	private static final String BASE = "http://127.0.0.1:1";
	private static Order order;
	private static ShopServer shop;

	@BeforeClass
	public static void setUp() throws Exception {
		Path file = Files.createTempFile("orders", ".tsv");
		// Columns are tab-separated. The last column holds the lines, separated by ';', each as
		// name|attributes|price|quantity|discount|product code. The test assertions bear this out:
		// the shirt has price 59.00, quantity 2, discount 5.00 and code TX-001.
		Files.writeString(file, "2012000000000101\tSUCCESS\t2024-05-01 10:20:30\t2024-05-01 10:25:00\t快乐的猫\tbuyer2@example.com\t王芳"
				+ "\t13812345678\t0571-88886666\t浙江省 杭州市 西湖区 文三路100号\t310000\t8.00\t请尽快发货\t老顾客"
				+ "\t纯棉短袖T恤|颜色：白色,尺码：L|59.00|2|5.00|TX-001;棒球帽|颜色：红色|35.00|1|0.00|BQ-004\n", StandardCharsets.UTF_8);
		order = ShopOrders.read(file).get(0);
		// The file is only needed by ShopOrders.read, so it is removed once the order has been
		// read.
		Files.delete(file);
		shop = new ShopServer(0, List.of(order), "seller", "secret");
	}

	@Test
	public void detailPageFieldsLandWhereTheyBelong() throws Exception {
		SalesOrder o = TaobaoOrderParser.parseHtmlOrder(shop.detailPage(BASE, order));
		assertEquals("2012000000000101", o.getExtOrderCode());
		assertEquals("交易成功", o.getExtOrderStatus());
		// 1 is what TaobaoOrderStatusMapper.toCode gives for SUCCESS, the status set in the row;
		// statusMapsBothWays checks this mapping for every status.
		assertEquals(1, (int) o.getOrderStatus());
		assertTrue(o.getIsShipped());
		assertEquals(PaymentMethod.SECURED_PAY, o.getPaymentMethod());
		Contacts c = o.getContacts();
		assertEquals("王芳", c.getName());
		assertEquals("13812345678", c.getMobile());
		// On the detail page the landline is kept on the delivery location rather than on the
		// contact, so the home phone stays null. The CSV test expects it in getHomePhone instead.
		assertNull(c.getHomePhone());
		assertEquals("buyer2@example.com", c.getEmail());
		assertEquals("快乐的猫", c.getWangWangId());
		assertAddress(o.getDeliveryLocation());
		assertEquals("0571-88886666", o.getDeliveryLocation().getPhone());
		assertEquals("浙江省", c.getDeliveryAddress().getRegionName());
		// The expected payment code is the order code with a leading 2.
		assertEquals("22012000000000101", o.getPaymentCode());
		assertEquals("请尽快发货", o.getBuyerNotes());
		assertEquals("老顾客", o.getOrderComments());
		assertEquals(date("2024-05-01 10:20:30"), o.getDateOrdered());
		assertEquals(date("2024-05-01 10:25:00"), o.getDatePaid());
		assertTrue(o.getIsPaid());
		// Buyer confirmation is expected three days after the paid time.
		assertEquals(date("2024-05-04 10:25:00"), o.getDateBuyerConfirmReceive());
		assertTrue(o.getIsBuyerConfirmReceive());
		assertEquals(new BigDecimal("8.00"), o.getReceivableFreight());
		// Worked totals: the shirt is 59.00 × 2 − 5.00 = 113.00 and the cap is 35.00 × 1 − 0.00 =
		// 35.00, giving 148.00. Adding 8.00 freight gives the receivables of 156.00.
		assertEquals(new BigDecimal("148.00"), o.getGrandTotal());
		assertEquals(new BigDecimal("156.00"), o.getReceivables());
		assertEquals(2, o.getOrderLines().size());
		SalesOrderLine shirt = line(o, "纯棉短袖T恤");
		assertEquals("颜色：白色,尺码：L", shirt.getRawAttributes());
		// compareTo ignores scale, so 2 and 2.00 count as equal here, whereas BigDecimal.equals
		// would not.
		assertEquals(0, new BigDecimal("2").compareTo(shirt.getQuantityOrdered()));
		assertEquals(0, new BigDecimal("59.00").compareTo(shirt.getListPrice()));
		assertEquals(0, new BigDecimal("5.00").compareTo(shirt.getDiscountAmount()));
		assertEquals(new BigDecimal("113.00"), shirt.getSubTotal());
		assertSame(o, shirt.getSalesOrder());
	}

	@Test
	public void csvFieldsLandWhereTheyBelong() throws Exception {
		// Both the server text and the parser use GBK; if the two charsets differ, the Chinese
		// fields are decoded wrongly.
		Map<String, SalesOrder> orders = TaobaoOrderParser.parseCsvOrders(gbk(shop.ordersCsv(List.of(order))), "GBK");
		SalesOrder o = orders.get("2012000000000101");
		assertEquals(1, orders.size());
		assertEquals("2012000000000101", o.getExtOrderCode());
		assertEquals(1, (int) o.getOrderStatus());
		assertEquals("快乐的猫", o.getContacts().getWangWangId());
		assertEquals("buyer2@example.com", o.getContacts().getEmail());
		assertEquals("王芳", o.getContacts().getName());
		assertEquals("0571-88886666", o.getContacts().getHomePhone());
		assertEquals("13812345678", o.getContacts().getMobile());
		assertAddress(o.getDeliveryLocation());
		assertEquals("请尽快发货", o.getBuyerNotes());
		assertEquals("老顾客", o.getOrderComments());
		assertEquals(date("2024-05-01 10:20:30"), o.getDateOrdered());
		assertEquals(date("2024-05-01 10:25:00"), o.getDatePaid());
		assertTrue(o.getIsPaid() && o.getIsShipped());
		assertEquals(0, new BigDecimal("148.00").compareTo(o.getGrandTotal()));
		assertEquals(0, new BigDecimal("8.00").compareTo(o.getReceivableFreight()));
		assertEquals(0, new BigDecimal("156.00").compareTo(o.getReceivables()));

		// Lines come from a separate CSV and are matched to orders only by getOrderCode.
		List<TaobaoExportedCsvOrderLineData> lines = TaobaoOrderParser.parseCsvOrderLines(gbk(shop.linesCsv(List.of(order))), "GBK");
		assertEquals(2, lines.size());
		assertEquals("2012000000000101", lines.get(0).getOrderCode());
		SalesOrderLine shirt = lines.get(0).toSalesOrderLine();
		assertEquals("纯棉短袖T恤", shirt.getSalesName());
		assertEquals("颜色：白色,尺码：L", shirt.getRawAttributes());
		assertEquals("TX-001", shirt.getProductCode());
		assertEquals(0, new BigDecimal("2").compareTo(shirt.getQuantityOrdered()));
		assertEquals(0, new BigDecimal("59.00").compareTo(shirt.getListPrice()));
	}

	/** An address of fewer than four parts is kept out of the delivery location; the order is still converted. */
	@Test
	public void csvOrderWithAShortAddress() throws Exception {
		String address = order.address;
		// Two space-separated parts instead of the four that assertAddress splits into region,
		// city, district and street.
		order.address = "杭州市 文三路100号";
		try {
			SalesOrder o = TaobaoOrderParser.parseCsvOrders(gbk(shop.ordersCsv(List.of(order))), "GBK").get("2012000000000101");
			assertNull(o.getDeliveryLocation().getAddress());
			assertEquals("王芳", o.getDeliveryLocation().getContactPerson());
		} finally {
			// Restored in finally so a failed assertion does not leave the short address for later
			// tests.
			order.address = address;
		}
	}

	@Test
	public void csvNoticeRows() throws Exception {
		// A three-column header; each body row below has fewer cells.
		String header = "\"a\",\"b\",\"c\"\r\n";
		// A single-cell notice row yields null instead of a map.
		assertNull(TaobaoOrderParser.parseCsvOrders(gbk(header + "\"没有数据\"\r\n"), "GBK"));
		assertNull(TaobaoOrderParser.parseCsvOrderLines(gbk(header + "\"为了给您提供更好的查询性能，请缩小范围\"\r\n"), "GBK"));
		// A short row that is not a notice gives an empty map, not null.
		assertTrue(TaobaoOrderParser.parseCsvOrders(gbk(header + "\"x\",\"y\"\r\n"), "GBK").isEmpty());
		try {
			// This notice is null for the lines CSV but must throw SciException for the orders
			// CSV.
			TaobaoOrderParser.parseCsvOrders(gbk(header + "\"为了给您提供更好的查询性能，请缩小范围\"\r\n"), "GBK");
			fail();
		} catch (SciException expected) {
		}
	}

	@Test
	public void statusMapsBothWays() throws Exception {
		// Each STATUS entry holds the CSV description at index 0 and the detail-page description
		// at index 1.
		for (String name : ShopOrders.STATUS.keySet()) {
			TaobaoOrderStatus status = TaobaoOrderStatus.valueOf(name);
			assertSame(status, TaobaoOrderStatus.fromDescription(ShopOrders.STATUS.get(name)[0], TaobaoOrderStatusSource.CSV));
			assertSame(status, TaobaoOrderStatus.fromDescription(ShopOrders.STATUS.get(name)[1], TaobaoOrderStatusSource.HTML_ORDER_DETAILS));
			// The code round trip is lossless except for COD_BUYER_CONFIRMED, which comes back as
			// PAID.
			assertSame(status == TaobaoOrderStatus.COD_BUYER_CONFIRMED ? TaobaoOrderStatus.PAID : status,
					TaobaoOrderStatusMapper.fromCode(TaobaoOrderStatusMapper.toCode(status)));

			// Both parsers then read pages rendered with this status, and their numeric codes must
			// match the mapper.
			order.status = name;
			SalesOrder html = TaobaoOrderParser.parseHtmlOrder(shop.detailPage(BASE, order));
			SalesOrder csv = TaobaoOrderParser.parseCsvOrders(gbk(shop.ordersCsv(List.of(order))), "GBK").get(order.code);
			assertEquals(name, TaobaoOrderStatusMapper.toCode(status), (int) html.getOrderStatus());
			assertEquals(name, TaobaoOrderStatusMapper.toCode(status), (int) csv.getOrderStatus());
			// The HTML parser stores the CSV wording of the status, not the detail-page wording.
			assertEquals(name, status.getCsvDesc(), html.getExtOrderStatus());
			assertEquals(name, status == TaobaoOrderStatus.COD_BUYER_CONFIRMED ? PaymentMethod.COD : PaymentMethod.SECURED_PAY,
					html.getPaymentMethod());
		}
		// Reset after the loop so other tests see SUCCESS again.
		order.status = "SUCCESS";
		// The string overload of toCode is expected to return 999 for this description under the
		// CSV source.
		assertEquals(999, TaobaoOrderStatusMapper.toCode("等待发货", TaobaoOrderStatusSource.CSV));
	}

	@Test
	public void extractorClassifiesShopPages() throws Exception {
		ShopServer twelve = new ShopServer(0, ShopOrders.generate(3, 12), "seller", "secret");
		TaobaoHtmlExtractor extractor = new TaobaoHtmlExtractor();

		HtmlParseResult first = extractor.parsePage(twelve.soldItemsPage(BASE, 1));
		assertEquals(SciHtmlPageType.ORDER_LIST_PAGE, first.getHtmlPageType());
		// Pages hold five links each, so the third page, which must report itself as last, holds
		// the remaining two.
		assertEquals(5, first.getOrderCodeLinkList().size());
		String code = first.getOrderCodeLinkList().keySet().iterator().next();
		assertEquals(BASE + "/trade/detail/trade_item_detail.htm?bizOrderId=" + code, first.getOrderCodeLinkList().get(code));
		assertFalse(first.isLastPage());
		// The move script names the next page number.
		assertEquals("changePage('2')", first.getMovePageScript());
		HtmlParseResult last = extractor.parsePage(twelve.soldItemsPage(BASE, 3));
		assertEquals(2, last.getOrderCodeLinkList().size());
		assertTrue(last.isLastPage());

		assertEquals(SciHtmlPageType.LOGIN_PAGE, extractor.parsePage(shop.loginPage("t", "")).getHtmlPageType());
		HtmlParseResult detail = extractor.parsePage(shop.detailPage(BASE, order));
		assertEquals(SciHtmlPageType.ORDER_DETAILS_PAGE, detail.getHtmlPageType());
		assertEquals(order.code, detail.getSalesOrder().getExtOrderCode());
	}

	/** Only the sold-items page carries the query that the export posts; a login page gives none. */
	@Test
	public void loginPageGivesNoOrderQuery() {
		assertNull(TaobaoHtmlParser.parseQueryForm(shop.loginPage("t", "")));
	}

	/**
	 * Shared by the HTML and CSV tests, because both parsers must split the address into region,
	 * city, district and street and carry the zip code and mobile.
	 */
	private static void assertAddress(ShipmentLocation l) {
		assertEquals("王芳", l.getContactPerson());
		assertEquals("13812345678", l.getMobile());
		assertEquals("浙江省", l.getAddress().getRegionName());
		assertEquals("杭州市", l.getAddress().getCityName());
		assertEquals("西湖区", l.getAddress().getDistrictName());
		assertEquals("文三路100号", l.getAddress().getAddress2());
		assertEquals("310000", l.getAddress().getZipCode());
	}

	private static SalesOrderLine line(SalesOrder o, String name) {
		// get() throws when no line has that name, which fails the calling test.
		return o.getOrderLines().stream().filter(l -> name.equals(l.getSalesName())).findFirst().get();
	}

	private static Date date(String text) throws Exception {
		// The expected dates are parsed in the JVM default time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text);
	}

	private static InputStream gbk(String text) {
		// The parsers receive raw bytes plus a charset name, so test text is encoded to match the
		// "GBK" argument.
		return new ByteArrayInputStream(text.getBytes(Charset.forName("GBK")));
	}
}
