/*
 * Shows an express template's page on a scrollable canvas, draws each printed field as a box over
 * the waybill background, and turns mouse drags into move commands on a command stack. init builds
 * the ExpressTemplateDesign from the input and ties the stack to the dirty state, undo and redo
 * enablement, and repainting. createPartControl then builds the canvas that paint, loadBackground
 * and the listeners use. The selected field, the drag start and the drag offset are shared by the
 * mouse listeners, getBox and findField. doSave passes the design to the template manager and puts
 * the returned template into the input.
 */
package com.dorratia.reporting.designer.ui.editor.editors;

import com.dorratia.base.swt.dialogs.UAErrorDialog;
import com.dorratia.core.lang.UAException;
import com.dorratia.reporting.designer.ui.actions.TemplateEditorAction;
import com.dorratia.reporting.designer.ui.editor.input.TemplateEditorInput;
import com.dorratia.reporting.templates.express.model.ExpressPrintTemplate;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.design.JRDesignElement;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.gef.ui.actions.RedoAction;
import org.eclipse.gef.ui.actions.UndoAction;
import org.eclipse.gef.ui.actions.UpdateAction;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.EditorPart;

/**
 * Editor of an express template: the waybill page (its background image) with every printed field
 * as a box where it prints, one point a pixel. Fields are dragged to a new place; moves are undoable,
 * make the editor dirty, and are saved as the template's new content.
 */
public class ExpressPrintTemplateEditor extends EditorPart {

	public static final String ID = "com.dorratia.reporting.designer.editor.ExpressPrintTemplateEditor";

	/**
	 * Holds every move; its save location decides isDirty, and getAdapter hands it to the undo and
	 * redo actions.
	 */
	private final CommandStack commandStack = new CommandStack();

	private final ActionRegistry actionRegistry = new EditorActionRegistry();

	private ExpressTemplateDesign design;

	private Canvas canvas;

	/**
	 * Null when the template has no background URL or the image could not be read; this editor
	 * creates it, so dispose releases it.
	 */
	private Image background;

	/**
	 * Field under the last mouse press, or null; paint draws it red.
	 */
	private JRDesignElement selected;

	/**
	 * Mouse position where the drag of the selected field started, null when not dragging.
	 */
	private Point dragStart;

	/**
	 * Offset of the mouse from dragStart in pixels, which equal points here; reset to zero on
	 * every press and release.
	 */
	private Point dragDelta = new Point(0, 0);

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		// Only this input type carries an ExpressPrintTemplate, and the casts in loadBackground
		// and doSave rely on that.
		if (!(input instanceof TemplateEditorInput)) {
			throw new PartInitException("不是快递单模板: " + input.getName());
		}
		setSite(site);
		setInput(input);
		setPartName(input.getName());
		try {
			// A read failure becomes a PartInitException, so the editor does not open on a design
			// that could not be loaded.
			design = new ExpressTemplateDesign(((TemplateEditorInput) input).getTemplate());
		} catch (UAException e) {
			throw new PartInitException(e.getMessage(), e);
		}
		// The undo and redo actions find the command stack through getAdapter, and the listener
		// below reads them back by id, so they must be registered before any command runs.
		actionRegistry.registerAction(new UndoAction(this));
		actionRegistry.registerAction(new RedoAction(this));
		actionRegistry.registerAction(new TemplateEditorAction(this));
		// Runs on every stack change: it re-reads the dirty state, refreshes undo and redo
		// enablement and repaints. The canvas check covers changes before createPartControl or
		// after disposal.
		commandStack.addCommandStackListener(event -> {
			firePropertyChange(PROP_DIRTY);
			((UpdateAction) actionRegistry.getAction(ActionFactory.UNDO.getId())).update();
			((UpdateAction) actionRegistry.getAction(ActionFactory.REDO.getId())).update();
			if (canvas != null && !canvas.isDisposed()) {
				canvas.redraw();
			}
		});
	}

	@Override
	public void createPartControl(Composite parent) {
		ScrolledComposite scroller = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
		canvas = new Canvas(scroller, SWT.DOUBLE_BUFFERED);
		// One pixel per point. The extra pixel makes room for the right and bottom edges of the
		// page outline, because drawRectangle(0, 0, width, height) covers width + 1 pixels.
		canvas.setSize(design.getJasperDesign().getPageWidth() + 1, design.getJasperDesign().getPageHeight() + 1);
		canvas.setBackground(canvas.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		scroller.setContent(canvas);
		// Loaded after the canvas exists, because the image is created on the canvas display.
		background = loadBackground();
		canvas.addPaintListener(e -> paint(e.gc));
		canvas.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				// A press outside every field clears the selection and starts no drag.
				selected = findField(e.x, e.y);
				dragStart = selected == null ? null : new Point(e.x, e.y);
				dragDelta = new Point(0, 0);
				canvas.redraw();
			}

			@Override
			public void mouseUp(MouseEvent e) {
				// A click without movement executes nothing, so it does not make the editor dirty.
				if (dragStart != null && (dragDelta.x != 0 || dragDelta.y != 0)) {
					// The offset is added to the band-relative x and y and clamped at zero, so a
					// field cannot be dropped left of or above its band origin; for example, x 40
					// dragged by -55 becomes 0.
					commandStack.execute(new ExpressTemplateDesign.MoveCommand(selected,
							Math.max(0, selected.getX() + dragDelta.x), Math.max(0, selected.getY() + dragDelta.y)));
				}
				dragStart = null;
				dragDelta = new Point(0, 0);
				canvas.redraw();
			}
		});
		canvas.addMouseMoveListener(e -> {
			if (dragStart != null) {
				// Worked out again from the press point rather than summed, so dropped move events
				// do not make the box drift.
				dragDelta = new Point(e.x - dragStart.x, e.y - dragStart.y);
				canvas.redraw();
			}
		});
	}

	private Image loadBackground() {
		URL url = ((TemplateEditorInput) getEditorInput()).getTemplate().getBackgroundImageFileLocation();
		if (url != null) {
			// Any read or decode failure is swallowed and null is returned.
			try (InputStream in = url.openStream()) {
				return new Image(canvas.getDisplay(), in);
			} catch (IOException | RuntimeException e) {
				// no background: the fields show on white
			}
		}
		return null;
	}

	private void paint(GC gc) {
		int width = design.getJasperDesign().getPageWidth();
		int height = design.getJasperDesign().getPageHeight();
		if (background != null) {
			Rectangle size = background.getBounds();
			// The whole image is stretched to the page size, whatever its own pixel size.
			gc.drawImage(background, 0, 0, size.width, size.height, 0, 0, width, height);
		}
		gc.setForeground(canvas.getDisplay().getSystemColor(SWT.COLOR_GRAY));
		gc.drawRectangle(0, 0, width, height);
		for (JRDesignElement element : design.getFieldElements()) {
			Rectangle box = getBox(element);
			gc.setForeground(canvas.getDisplay().getSystemColor(element == selected ? SWT.COLOR_RED : SWT.COLOR_DARK_BLUE));
			// Width and height minus one keep the outline inside the box, because the outline is
			// one pixel wider and taller than the given size.
			gc.drawRectangle(box.x, box.y, box.width - 1, box.height - 1);
			// Clipping keeps a long label inside its box; it is cleared afterwards so the next
			// field's outline is not cut off.
			gc.setClipping(box);
			gc.drawText(ExpressTemplateDesign.getFieldLabel(element), box.x + 2, box.y + 1, true);
			gc.setClipping((Rectangle) null);
		}
	}

	/**
	 * Box of the field on the canvas, following the mouse while it is dragged.
	 */
	private Rectangle getBox(JRDesignElement element) {
		// Only the selected field is offset, and only while a drag is in progress.
		int dx = element == selected && dragStart != null ? dragDelta.x : 0;
		int dy = element == selected && dragStart != null ? dragDelta.y : 0;
		return new Rectangle(design.getPageX(element) + dx, design.getPageY(element) + dy, element.getWidth(), element.getHeight());
	}

	/**
	 * The topmost field at the point, or null.
	 */
	private JRDesignElement findField(int x, int y) {
		List<JRDesignElement> fields = design.getFieldElements();
		// Searched from the end because later fields are drawn over earlier ones, so the last hit
		// is the one on top.
		for (int i = fields.size() - 1; i >= 0; i--) {
			if (getBox(fields.get(i)).contains(x, y)) {
				return fields.get(i);
			}
		}
		return null;
	}

	/**
	 * Saves the moved fields as the template's content; the input then holds the saved template
	 * (for a built-in one, its new copy in the install folder).
	 */
	@Override
	public void doSave(IProgressMonitor monitor) {
		TemplateEditorInput input = (TemplateEditorInput) getEditorInput();
		try {
			// The input takes the returned template, so later saves and background loads use the
			// saved copy. The save location is marked only on success, so a failed save leaves the
			// editor dirty.
			input.setTemplate((ExpressPrintTemplate) design.save(input.getTemplate()));
			commandStack.markSaveLocation();
		} catch (UAException e) {
			Status status = new Status(IStatus.ERROR, "com.dorratia.reporting.designer", "保存快递单模板出现问题", e);
			UAErrorDialog.openError(getSite().getShell(), "保存快递单模板", e.getMessage(), status);
		}
	}

	@Override
	public void doSaveAs() {
	}

	@Override
	public boolean isDirty() {
		return commandStack.isDirty();
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	@Override
	public void setFocus() {
		canvas.setFocus();
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T getAdapter(Class<T> adapter) {
		// The GEF undo and redo actions ask the editor for its command stack through this adapter.
		if (adapter == CommandStack.class) {
			return (T) commandStack;
		}
		if (adapter == ActionRegistry.class) {
			return (T) actionRegistry;
		}
		return super.getAdapter(adapter);
	}

	@Override
	public void dispose() {
		if (background != null) {
			background.dispose();
		}
		commandStack.dispose();
		actionRegistry.dispose();
		super.dispose();
	}

	/**
	 * The editor's actions by id, read by the action bar contributor. GEF 3.2's registry checks ids
	 * with a JFace class that today's JFace no longer has, so this one keeps its own map.
	 */
	private static class EditorActionRegistry extends ActionRegistry {

		/**
		 * Keyed by action id, so registering a second action with the same id replaces the first.
		 */
		private final Map<Object, IAction> actions = new HashMap<Object, IAction>();

		@Override
		public void registerAction(IAction action) {
			actions.put(action.getId(), action);
		}

		@Override
		public IAction getAction(Object key) {
			return actions.get(key);
		}

		@SuppressWarnings("rawtypes")
		@Override
		public Iterator getActions() {
			return actions.values().iterator();
		}

		@Override
		public void removeAction(IAction action) {
			// Removes by id, so it drops whichever action is currently registered under that id.
			actions.remove(action.getId());
		}
	}
}
