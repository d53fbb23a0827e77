/*
 * Shows one page of a JasperReports print at a time, with buttons for paging, zoom and printing.
 * The composite owns a ReportViewer that holds the report, the page and the zoom. The toolbar
 * actions call that viewer, and every change it reports comes back through viewerChanged to
 * showPage. showPage renders the current page to an AWT image, copies its pixels into an SWT Image
 * and sizes the canvas to it. The scroller can then offer scroll bars, and painting only has to
 * draw the stored image, which the composite owns and disposes.
 */
package com.dorratia.core.reporting.internal.view;

import com.dorratia.base.swt.ui.UAUI;
import com.dorratia.core.reporting.internal.actions.FirstPageAction;
import com.dorratia.core.reporting.internal.actions.LastPageAction;
import com.dorratia.core.reporting.internal.actions.NextPageAction;
import com.dorratia.core.reporting.internal.actions.PreviousPageAction;
import com.dorratia.core.reporting.internal.actions.ReportViewerAction;
import com.dorratia.core.reporting.internal.actions.ZoomInAction;
import com.dorratia.core.reporting.messages.MessageLookup;

import java.awt.image.BufferedImage;
import java.text.MessageFormat;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperPrintManager;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.ControlContribution;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * The preview widget: a toolbar (page navigation, zoom, print and the page number) over a
 * scrolled canvas that shows the viewer's current page at the viewer's zoom.
 */
public class ReportViewerComposite extends Composite implements ReportViewerListener
{
	/**
	 * Field initializers run before the constructor body, so the viewer already exists when the
	 * actions below are built, including the inner ZoomOutAction and PrintAction; callers reach it
	 * through getReportViewer.
	 */
	private final ReportViewer reportViewer = new ReportViewer();

	private final ScrolledComposite scroller;

	private final Canvas canvas;

	private Label pageLabel;

	/**
	 * Image of the page shown, null without a report.
	 */
	private Image pageImage;

	public ReportViewerComposite(Composite parent, int style)
	{
		super(parent, style);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.verticalSpacing = 0;
		setLayout(layout);

		ToolBarManager toolBar = new ToolBarManager(SWT.FLAT | SWT.RIGHT);
		addAction(toolBar, new FirstPageAction(reportViewer));
		addAction(toolBar, new PreviousPageAction(reportViewer));
		addAction(toolBar, new NextPageAction(reportViewer));
		addAction(toolBar, new LastPageAction(reportViewer));
		toolBar.add(new ControlContribution("pageNumber") //$NON-NLS-1$
		{
			@Override
			protected Control createControl(Composite toolBarParent)
			{
				pageLabel = new Label(toolBarParent, SWT.CENTER);
				// The five-digit text sizes the label when the tool item is created, so real page
				// numbers up to 99999 fit; showPage at the end of the constructor replaces it.
				pageLabel.setText(getPageText(99999, 99999));
				return pageLabel;
			}
		});
		toolBar.add(new Separator());
		addAction(toolBar, new ZoomInAction(reportViewer));
		addAction(toolBar, new ZoomOutAction());
		toolBar.add(new Separator());
		addAction(toolBar, new PrintAction());
		// Building the toolbar runs createControl above, so pageLabel exists from here on; the bar
		// fills the width but keeps its own height.
		toolBar.createControl(this).setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		scroller = new ScrolledComposite(this, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		scroller.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		canvas = new Canvas(scroller, SWT.DOUBLE_BUFFERED);
		canvas.setBackground(getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
		canvas.addPaintListener(e -> {
			if (pageImage != null)
			{
				e.gc.drawImage(pageImage, 0, 0);
			}
		});
		// The scroller shows the canvas at the canvas's own size, which showPage sets to the image
		// size; an image larger than the view area gets scroll bars.
		scroller.setContent(canvas);

		reportViewer.addReportViewerListener(this);
		// SWT images hold system resources that garbage collection does not free, so the last page
		// image is released together with the widget.
		addDisposeListener(e -> disposePageImage());
		showPage();
	}

	public ReportViewer getReportViewer()
	{
		return reportViewer;
	}

	@Override
	public void viewerChanged(ReportViewerEvent evt)
	{
		// The composite stays registered with the viewer after disposal, so an event that arrives
		// later must not touch disposed widgets.
		if (!isDisposed())
		{
			showPage();
		}
	}

	/**
	 * Renders the current page into the canvas and updates the page number.
	 */
	private void showPage()
	{
		// The old image is freed first, so a failed render leaves pageImage null and an empty
		// canvas rather than a stale page.
		disposePageImage();
		int count = reportViewer.getPageCount();
		if (count > 0)
		{
			try
			{
				pageImage = toImage((BufferedImage) JasperPrintManager.printPageToImage(
						reportViewer.getReport(), reportViewer.getPageIndex(), reportViewer.getZoom()));
			}
			catch (JRException e)
			{
				ErrorDialog.openError(getShell(), MessageLookup.getMessage("ReportViewer.fillError"), //$NON-NLS-1$
						e.getMessage(), new Status(IStatus.ERROR, "com.dorratia.core.reporting", e.getMessage(), e)); //$NON-NLS-1$
			}
		}
		// A Canvas without layout or border takes the size hint as its size, so an image 1190 by
		// 1684 gives a canvas of that size; without an image it shrinks to 1 by 1.
		canvas.setSize(pageImage == null ? canvas.computeSize(1, 1) : canvas.computeSize(
				pageImage.getBounds().width, pageImage.getBounds().height));
		canvas.redraw();
		if (pageLabel != null)
		{
			// The index is zero-based and the label one-based: index 1 of 3 shows 2 and 3, and an
			// empty report shows 0 rather than 1.
			pageLabel.setText(getPageText(count == 0 ? 0 : reportViewer.getPageIndex() + 1, count));
		}
	}

	/**
	 * Adds the action as a button that always shows its text beside its icon.
	 */
	private static void addAction(ToolBarManager toolBar, IAction action)
	{
		ActionContributionItem item = new ActionContributionItem(action);
		item.setMode(ActionContributionItem.MODE_FORCE_TEXT);
		toolBar.add(item);
	}

	private Image toImage(BufferedImage awtImage)
	{
		int width = awtImage.getWidth();
		int height = awtImage.getHeight();
		// A 24-bit direct palette whose red, green and blue masks sit where getRGB puts them in
		// its ARGB ints, so each int is copied unchanged and the alpha byte falls outside the
		// masks.
		ImageData data = new ImageData(width, height, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
		int[] row = new int[width];
		for (int y = 0; y < height; y++)
		{
			awtImage.getRGB(0, y, width, 1, row, 0, width);
			data.setPixels(0, y, width, row, 0);
		}
		return new Image(getDisplay(), data);
	}

	private void disposePageImage()
	{
		if (pageImage != null)
		{
			pageImage.dispose();
			pageImage = null;
		}
	}

	private static String getPageText(int page, int count)
	{
		// The numbers go in as strings because MessageFormat would format Integer arguments with
		// the locale's grouping, e.g. 12,345.
		return MessageFormat.format(MessageLookup.getMessage("ReportViewerComposite.pageNumber"), //$NON-NLS-1$
				String.valueOf(page), String.valueOf(count));
	}

	/**
	 * Zooms out, the way back from ZoomInAction.
	 */
	private class ZoomOutAction extends ReportViewerAction
	{
		ZoomOutAction()
		{
			super(reportViewer);
			setText(MessageLookup.getMessage("ZoomOutAction.label")); //$NON-NLS-1$
			setToolTipText(MessageLookup.getMessage("ZoomOutAction.tooltip")); //$NON-NLS-1$
		}

		@Override
		protected void doAction()
		{
			getViewer().zoomOut();
		}

		@Override
		protected boolean isActionEnabled()
		{
			return getViewer().canZoomOut();
		}
	}

	/**
	 * Prints the report through the viewer; a failure is shown in an error dialog.
	 */
	private class PrintAction extends ReportViewerAction
	{
		PrintAction()
		{
			super(reportViewer);
			setText(MessageLookup.getMessage("PrintAction.label")); //$NON-NLS-1$
			setToolTipText(MessageLookup.getMessage("PrintAction.tooltip")); //$NON-NLS-1$
			setImageDescriptor(UAUI.getIconImageDescriptor("printer.png")); //$NON-NLS-1$
		}

		@Override
		protected void doAction()
		{
			// A CoreException keeps its own status and a JRException is wrapped in one; an
			// interrupted print returns without any dialog.
			IStatus status = null;
			try
			{
				getViewer().print();
			}
			catch (CoreException e)
			{
				status = e.getStatus();
			}
			catch (JRException e)
			{
				status = new Status(IStatus.ERROR, "com.dorratia.core.reporting", e.getMessage(), e); //$NON-NLS-1$
			}
			catch (InterruptedException e)
			{
				return;
			}
			if (status != null)
			{
				ErrorDialog.openError(getShell(), MessageLookup.getMessage("PrintAction.error"), //$NON-NLS-1$
						status.getMessage(), status);
			}
		}

		@Override
		protected boolean isActionEnabled()
		{
			return getViewer().canPrint();
		}
	}
}
