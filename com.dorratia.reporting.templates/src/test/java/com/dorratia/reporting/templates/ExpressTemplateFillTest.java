/*
 * Fills the built-in et_sto_000017 file from the build output with shipment maps through
 * JRFillManager, then reads the printed pages by element key. The helpers build a shipment, fill
 * the template with the given parameters, collect a page's texts and count images. The tests check
 * that each shipment gets its own page, how field values print, and that the background image
 * prints only when asked for.
 */
package com.dorratia.reporting.templates;

import static org.junit.Assert.assertEquals;

import com.dorratia.core.reporting.jasper.data.MapArrayDataSource;
import com.dorratia.core.reporting.util.JRFillManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintImage;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JasperPrint;

import org.junit.Test;

/**
 * The built-in default template (et_sto_000017, as the build made it) filled the way the express
 * print fills it: one map of template fields per shipment.
 */
public class ExpressTemplateFillTest {

	/**
	 * Relative to the working directory, so these tests need the build step to have written the
	 * template files first.
	 */
	static final File TEMPLATES = new File("target/classes/reporting_templates/express_templates");

	/**
	 * The first address line and the payment flags are the same for every shipment; only name,
	 * second address line, mobile and goods vary.
	 */
	static Map<String, String> shipment(String name, String address, String mobile, String goods) {
		Map<String, String> fields = new HashMap<String, String>();
		fields.put("RECEIVER_NAME", name);
		fields.put("RECEIVER_ADDRESS1", "浙江省杭州市西湖区");
		fields.put("RECEIVER_ADDRESS2", address);
		fields.put("RECEIVER_MOBILE", mobile);
		fields.put("GOODS_NAME", goods);
		fields.put("PAYMENT_COD", "on");
		fields.put("PAYMENT_CASH", "off");
		return fields;
	}

	/**
	 * Each shipment map is one record of the data source and is passed through the Object varargs.
	 */
	static JasperPrint fill(Map<String, Object> params, Object... shipments) throws Exception {
		try (InputStream in = new FileInputStream(new File(TEMPLATES, "et_sto_000017.uar"))) {
			return JRFillManager.fillUReport(in, params, new MapArrayDataSource(shipments));
		}
	}

	/**
	 * Keyed by element key, so when two text elements share a key, the later one on the page wins.
	 */
	static Map<String, String> texts(JasperPrint print, int page) {
		Map<String, String> texts = new HashMap<String, String>();
		for (JRPrintElement element : print.getPages().get(page).getElements()) {
			if (element instanceof JRPrintText) {
				texts.put(element.getKey(), ((JRPrintText) element).getFullText());
			}
		}
		return texts;
	}

	/**
	 * Counts images on the first page only.
	 */
	static int images(JasperPrint print) {
		int count = 0;
		for (JRPrintElement element : print.getPages().get(0).getElements()) {
			count += element instanceof JRPrintImage ? 1 : 0;
		}
		return count;
	}

	@Test
	public void defaultTemplatePrintsEachShipmentOnItsPage() throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("printBackground", false);
		JasperPrint print = fill(params, shipment("张三", "文三路100号", "13800001111", "羊毛衫 x2"),
				shipment("李四", "天目山路8号", "13900002222", "围巾"));

		assertEquals(2, print.getPages().size());
		Map<String, String> first = texts(print, 0);
		assertEquals("张三", first.get("RECEIVER_NAME"));
		assertEquals("浙江省杭州市西湖区", first.get("RECEIVER_ADDRESS1"));
		assertEquals("文三路100号", first.get("RECEIVER_ADDRESS2"));
		assertEquals("13800001111", first.get("RECEIVER_MOBILE"));
		assertEquals("羊毛衫 x2", first.get("GOODS_NAME"));
		assertEquals("\u221A", first.get("PAYMENT_COD"));
		assertEquals("", first.get("PAYMENT_CASH"));
		assertEquals("", first.get("SENDER_NAME"));
		assertEquals("李四", texts(print, 1).get("RECEIVER_NAME"));
		// With printBackground false, no image element is printed at all.
		assertEquals(0, images(print));
	}

	@Test
	public void previewPrintsTheBackgroundFromTheTemplatesRoot() throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("printBackground", true);
		// The background is found under templatesRoot, given as a URI string of the folder that
		// holds the built template files.
		params.put("templatesRoot", TEMPLATES.toURI().toString());
		assertEquals(1, images(fill(params, shipment("张三", "", "", ""))));
	}
}
