/*
 * Drives ReportingTemplateManager and ExpressTemplateRepository through one sequence on
 * et_sto_000017 inside the OSGi test platform. It lists the four built-in codes, saves a marked
 * copy, reloads and finds the copy, then recovers the built-in template. The steps share the
 * install folder, so the final recovery also restores that state; loadTemplates(true) between
 * steps shows the results do not depend on lists read earlier.
 */
package com.dorratia.reporting.templates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dorratia.core.reporting.jasper.data.UAReport;
import com.dorratia.reporting.templates.express.model.ExpressPrintTemplate;
import com.dorratia.reporting.templates.locator.FolderTemplateLocator;
import com.dorratia.reporting.templates.locator.InstallTemplateLocator;
import com.dorratia.reporting.templates.repository.ExpressTemplateRepository;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;

/**
 * The repository in a running platform: built-in templates from the bundle's list, saved
 * templates in the install folder, recovery of the built-in one.
 */
public class ExpressTemplateRepositoryTest {

	@Test
	public void listSaveFindAndRecover() throws Throwable {
		OsgiTestPlatform.run(ExpressTemplateRepositoryTest.class, "listSaveFindAndRecoverInPlatform");
	}

	static ExpressPrintTemplate find(String code) {
		return (ExpressPrintTemplate) ReportingTemplateManager.findTemplate(code, TemplateType.EXPRESS);
	}

	static UAReport content(ExpressPrintTemplate template) throws Exception {
		try (InputStream in = template.getTemplateFileLocation().openStream()) {
			return UAReport.loadObject(in);
		}
	}

	public static void listSaveFindAndRecoverInPlatform() throws Exception {
		List<IReportingTemplate> templates = ReportingTemplateManager.load(TemplateType.EXPRESS);
		// A TreeSet sorts the codes, so the assertion does not depend on load order.
		TreeSet<String> codes = new TreeSet<String>();
		for (IReportingTemplate template : templates) {
			codes.add(template.getCode());
		}
		assertEquals("[et_sto_000017, et_xcjb_000027, et_yto_000030, et_zjs_000037]", codes.toString());
		ExpressPrintTemplate builtin = find("et_sto_000017");
		assertEquals("申通快递", builtin.getDisplayName());
		// A built-in template comes through a folder locator, while a saved one comes through an
		// install locator.
		assertTrue(builtin.getLocator() instanceof FolderTemplateLocator);
		UAReport content = content(builtin);
		// The report name equals the code because the build step names each design after its
		// template.
		assertEquals("et_sto_000017", content.getJasperReport().getName());
		assertNull(find("et_none"));

		// a built-in template is saved as a copy in the install folder, with its background
		content.setProvider("saved");
		ExpressPrintTemplate saved = (ExpressPrintTemplate) ReportingTemplateManager.saveTemplate(builtin, content);
		File folder = InstallTemplateLocator.getInstallFolder(TemplateType.EXPRESS);
		assertTrue(saved.getLocator() instanceof InstallTemplateLocator);
		assertTrue(new File(folder, "et_sto_000017.uar").isFile());
		// The background image is copied into the install folder alongside the saved report.
		assertTrue(new File(folder, "et_sto_000017.png").isFile());

		// found again, also after reading the lists anew
		ExpressTemplateRepository.getInstance().loadTemplates(true);
		ExpressPrintTemplate found = find("et_sto_000017");
		assertTrue(found.getLocator() instanceof InstallTemplateLocator);
		assertEquals("申通快递", found.getDisplayName());
		assertEquals("saved", content(found).getProvider());
		// Still four templates: the saved copy takes the built-in entry's place instead of adding
		// a new one.
		assertEquals(4, ReportingTemplateManager.load(TemplateType.EXPRESS).size());

		// recovering gives the built-in one back and drops the saved copy
		IReportingTemplate recovered = ReportingTemplateManager.recoverDefaultTemplate(found);
		assertTrue(recovered.getLocator() instanceof FolderTemplateLocator);
		// Recovery deletes the saved report file.
		assertFalse(new File(folder, "et_sto_000017.uar").exists());
		ExpressTemplateRepository.getInstance().loadTemplates(true);
		assertTrue(find("et_sto_000017").getLocator() instanceof FolderTemplateLocator);
		assertEquals("Sample Vendor Inc.", content(find("et_sto_000017")).getProvider());
		// Recovering a template that is already the built-in one returns that same object.
		assertSame(recovered, ReportingTemplateManager.recoverDefaultTemplate(recovered));

		try {
			// load accepts only EXPRESS; the delivery order type throws
			// UnsupportedOperationException.
			ReportingTemplateManager.load(TemplateType.DELIVERY_ORDER);
			fail();
		} catch (UnsupportedOperationException e) {
		}
	}
}
