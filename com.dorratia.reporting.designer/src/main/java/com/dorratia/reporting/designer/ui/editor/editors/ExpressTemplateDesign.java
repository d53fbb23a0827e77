/*
 * Loads a template's serialized report, keeps its JasperReports design and the text elements of
 * its detail bands, and turns their band-relative places into page places for the editor. The
 * constructor walks the bands once and records the page top of each detail band. MoveCommand then
 * edits elements in place, and save compiles the edited design and hands it to the template
 * manager.
 */
package com.dorratia.reporting.designer.ui.editor.editors;

import com.dorratia.core.lang.UAException;
import com.dorratia.core.reporting.jasper.data.UAReport;
import com.dorratia.reporting.templates.IReportingTemplate;
import com.dorratia.reporting.templates.ReportingTemplateManager;
import com.dorratia.reporting.templates.express.model.ExpressPrintTemplate;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRBand;
import net.sf.jasperreports.engine.JRElement;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.design.JRDesignElement;
import net.sf.jasperreports.engine.design.JRDesignTextElement;
import net.sf.jasperreports.engine.design.JasperDesign;

import org.eclipse.gef.commands.Command;

/**
 * The editable side of an express template: the JasperReports design read from the template file,
 * its text elements (the printed fields) with their place on the page, and the save that compiles
 * the design into a new template file through the template repository.
 */
public class ExpressTemplateDesign {

	private final JasperDesign design;

	/**
	 * Text elements of the detail bands, each with the page y of its band's top.
	 */
	private final Map<JRDesignElement, Integer> fieldElements = new IdentityHashMap<JRDesignElement, Integer>();

	/**
	 * The same elements in band order, because the identity map keeps no order; this order is the
	 * drawing and hit-test order.
	 */
	private final List<JRDesignElement> fieldOrder = new ArrayList<JRDesignElement>();

	public ExpressTemplateDesign(ExpressPrintTemplate template) throws UAException {
		// Only an IOException is wrapped; the stream is closed on every path.
		try (InputStream in = template.getTemplateFileLocation().openStream()) {
			design = UAReport.loadObject(in).getJasperDesign();
		} catch (IOException e) {
			throw new UAException("读取快递单模板文件出现问题", e);
		}
		// Page top of the first detail band: the top margin plus the title, page header and column
		// header heights, with absent bands counting as zero. For example, a margin of 20 with a
		// 30-high title and no other header gives 50.
		int bandTop = design.getTopMargin();
		for (JRBand band : new JRBand[] { design.getTitle(), design.getPageHeader(), design.getColumnHeader() }) {
			bandTop += band == null ? 0 : band.getHeight();
		}
		for (JRBand band : design.getDetailSection().getBands()) {
			for (JRElement element : band.getElements()) {
				// Only text elements count as fields; other element kinds are neither drawn nor
				// movable.
				if (element instanceof JRDesignTextElement) {
					fieldElements.put((JRDesignElement) element, bandTop);
					fieldOrder.add((JRDesignElement) element);
				}
			}
			// Each detail band starts where the previous one ends, so with the example above a
			// second band's elements get 50 plus the first band's height.
			bandTop += band.getHeight();
		}
	}

	public JasperDesign getJasperDesign() {
		return design;
	}

	/**
	 * The printed fields, in drawing order.
	 */
	public List<JRDesignElement> getFieldElements() {
		return fieldOrder;
	}

	/**
	 * Left of the element on the page, in points.
	 */
	public int getPageX(JRDesignElement element) {
		// Only the left margin is added to the element's x; for example, a margin of 20 and an x
		// of 330 give 350.
		return design.getLeftMargin() + element.getX();
	}

	/**
	 * Top of the element on the page, in points.
	 */
	public int getPageY(JRDesignElement element) {
		// For an element the constructor did not record, the map returns null and unboxing it
		// throws a NullPointerException.
		return fieldElements.get(element) + element.getY();
	}

	/**
	 * Name shown for a field: its key (the field name in the built-in templates).
	 */
	public static String getFieldLabel(JRDesignElement element) {
		return element.getKey() == null ? "" : element.getKey();
	}

	/**
	 * Compiles the design and saves it as the template's content.
	 * 
	 * @return the saved template, a copy in the install folder when the template was built in
	 */
	public IReportingTemplate save(ExpressPrintTemplate template) throws UAException {
		try {
			// A JRException from compiling is wrapped, so callers deal with a single exception
			// type.
			return ReportingTemplateManager.saveTemplate(template, new UAReport(JasperCompileManager.compileReport(design)));
		} catch (JRException e) {
			throw new UAException("编译快递单模板出现问题", e);
		}
	}

	/**
	 * Moves an element to a new place (x and y within its band, in points); undoable.
	 */
	public static class MoveCommand extends Command {

		private final JRDesignElement element;

		private final int x;

		private final int y;

		/**
		 * The old place is read in the constructor, not in execute, so the command must be built
		 * before the element changes.
		 */
		private final int oldX;

		private final int oldY;

		public MoveCommand(JRDesignElement element, int x, int y) {
			super("移动");
			this.element = element;
			this.x = x;
			this.y = y;
			oldX = element.getX();
			oldY = element.getY();
		}

		@Override
		public void execute() {
			// x and y are band-relative, so no margin or band top is added here.
			element.setX(x);
			element.setY(y);
		}

		@Override
		public void undo() {
			element.setX(oldX);
			element.setY(oldY);
		}
	}
}
