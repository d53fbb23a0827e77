/*
 * Loads the built-in et_sto_000017 design in the OSGi test platform, moves RECEIVER_NAME through a
 * command stack and saves it. It then checks that the design read back, a filled print and the
 * recovered built-in template each place the field as expected. The steps share the installed
 * template state, so their order matters: the save comes before the reread, and recovery comes
 * last so that the saved copy is dropped.
 */
package com.dorratia.reporting.designer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorratia.core.reporting.jasper.data.MapArrayDataSource;
import com.dorratia.core.reporting.util.JRFillManager;
import com.dorratia.reporting.designer.ui.editor.editors.ExpressTemplateDesign;
import com.dorratia.reporting.templates.OsgiTestPlatform;
import com.dorratia.reporting.templates.ReportingTemplateManager;
import com.dorratia.reporting.templates.TemplateType;
import com.dorratia.reporting.templates.express.model.ExpressPrintTemplate;
import com.dorratia.reporting.templates.locator.InstallTemplateLocator;

import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;

import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.design.JRDesignElement;

import org.eclipse.gef.commands.CommandStack;
import org.junit.Test;

/**
 * The designer's edit of a template: a field moved (undoably) and saved is read back, and printed,
 * at its new place; recovering brings the built-in place back.
 */
public class ExpressTemplateDesignTest {

	@Test
	public void movedFieldIsSavedReadBackAndRecovered() throws Throwable {
		// The test body runs inside the platform so that the template manager can reach its
		// bundles.
		OsgiTestPlatform.run(ExpressTemplateDesignTest.class, "movedFieldInPlatform");
	}

	static ExpressPrintTemplate find() {
		return (ExpressPrintTemplate) ReportingTemplateManager.findTemplate("et_sto_000017", TemplateType.EXPRESS);
	}

	/**
	 * Fails with the missing key as the message when no field carries that key.
	 */
	static JRDesignElement field(ExpressTemplateDesign design, String key) {
		for (JRDesignElement element : design.getFieldElements()) {
			if (key.equals(ExpressTemplateDesign.getFieldLabel(element))) {
				return element;
			}
		}
		throw new AssertionError(key);
	}

	public static void movedFieldInPlatform() throws Exception {
		ExpressTemplateDesign design = new ExpressTemplateDesign(find());
		JRDesignElement name = field(design, "RECEIVER_NAME");
		// The built-in page place of RECEIVER_NAME; page values include the left margin and band
		// top.
		assertEquals(350, design.getPageX(name));
		assertEquals(45, design.getPageY(name));

		CommandStack stack = new CommandStack();
		// The target values are band-relative but are later read back as page places. This works
		// because the left margin is zero, as name.getX() being 350 shows, and the band top plus y
		// matches as well.
		stack.execute(new ExpressTemplateDesign.MoveCommand(name, 360, 60));
		// Execute makes the stack dirty; undo brings back x 350, and redo applies the move again
		// before the save point is marked.
		assertTrue(stack.isDirty());
		stack.undo();
		assertEquals(350, name.getX());
		stack.redo();
		stack.markSaveLocation();
		assertFalse(stack.isDirty());

		// At this point find returns the built-in template, and saving it makes a copy in the
		// install folder, which later calls to find return.
		ExpressPrintTemplate saved = (ExpressPrintTemplate) design.save(find());
		assertTrue(saved.getLocator() instanceof InstallTemplateLocator);
		ExpressTemplateDesign again = new ExpressTemplateDesign(find());
		assertEquals(360, again.getPageX(field(again, "RECEIVER_NAME")));
		assertEquals(60, again.getPageY(field(again, "RECEIVER_NAME")));
		assertEquals(40, again.getPageX(field(again, "SENDER_NAME")));

		JasperPrint print;
		// Filling the saved file with a single record checks where the field is printed, not only
		// where it sits in the design.
		try (InputStream in = find().getTemplateFileLocation().openStream()) {
			print = JRFillManager.fillUReport(in, new HashMap<String, Object>(), new MapArrayDataSource(
					new Object[] { Collections.singletonMap("RECEIVER_NAME", "张三") }));
		}
		for (JRPrintElement element : print.getPages().get(0).getElements()) {
			if ("RECEIVER_NAME".equals(element.getKey())) {
				assertEquals(360, element.getX());
				assertEquals(60, element.getY());
			}
		}

		// Recovery drops the saved copy, so the built-in place of 350 returns and later runs start
		// from the built-in template.
		ReportingTemplateManager.recoverDefaultTemplate(find());
		ExpressTemplateDesign recovered = new ExpressTemplateDesign(find());
		assertEquals(350, recovered.getPageX(field(recovered, "RECEIVER_NAME")));
	}
}
