/*
 * Keeps the preview's state (the report shown, a 0-based page index and an index into the zoom
 * steps) and reports every real change to a copy of the listener list. setReportFiller fills a
 * preview report and hands it to setReport, which also resets the page. print picks one of two
 * print paths depending on whether a filler is set, and brackets the printing with the print
 * listener's calls.
 */
package com.dorratia.core.reporting.internal.view;

import com.dorratia.core.reporting.IPreformattedReportFiller;
import com.dorratia.core.reporting.IReportPrintListener;
import com.dorratia.core.reporting.messages.MessageLookup;
import com.dorratia.core.reporting.util.JRPrintManager;

import java.util.ArrayList;
import java.util.List;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperPrint;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.ErrorDialog;

/**
 * The state behind the preview: the report shown, the current page and the zoom. Every change is
 * told to the registered listeners. A report filler, when set, gives the preview report and fills
 * the report that is really printed.
 */
public class ReportViewer
{
	/**
	 * The zoom steps, 1 being the report's own size (one point a pixel).
	 */
	private static final float[] ZOOM_LEVELS = {0.5f, 0.75f, 1f, 1.25f, 1.5f, 2f, 3f};

	private JasperPrint report;

	private IPreformattedReportFiller reportFiller;

	private IReportPrintListener printListener;

	/**
	 * Always 0 without a report; setReport resets it to 0.
	 */
	private int pageIndex;

	/**
	 * Index 2 is the 1f step. setReport leaves it alone, so the zoom survives a new report.
	 */
	private int zoomIndex = 2;

	/**
	 * Kept free of duplicates by addReportViewerListener.
	 */
	private final List<ReportViewerListener> listeners = new ArrayList<ReportViewerListener>();

	/**
	 * Shows a filled report from its first page.
	 * 
	 * @param report the report, or null for none
	 */
	public void setReport(JasperPrint report)
	{
		this.report = report;
		pageIndex = 0;
		fireViewerChanged();
	}

	/**
	 * Uses a filler: its preview report is shown, and print fills the actual report. A failing
	 * fill is shown in an error dialog and leaves the viewer empty.
	 * 
	 * @param filler the report filler
	 */
	public void setReportFiller(IPreformattedReportFiller filler)
	{
		reportFiller = filler;
		JasperPrint preview = null;
		// A null filler falls through to setReport(null) and empties the viewer.
		if (filler != null)
		{
			try
			{
				preview = filler.fillPreviewReport();
			}
			catch (CoreException e)
			{
				ErrorDialog.openError(null, MessageLookup.getMessage("ReportViewer.fillError"), //$NON-NLS-1$
						e.getMessage(), e.getStatus());
			}
			catch (InterruptedException e)
			{
				// cancelled: nothing to show
			}
		}
		// setReport is called on success and on failure alike, so listeners hear the change even
		// when the preview is null.
		setReport(preview);
	}

	public JasperPrint getReport()
	{
		return report;
	}

	public void setReportPrintListener(IReportPrintListener listener)
	{
		printListener = listener;
	}

	public void addReportViewerListener(ReportViewerListener listener)
	{
		if (!listeners.contains(listener))
		{
			listeners.add(listener);
		}
	}

	/**
	 * Number of pages of the report shown, 0 without one.
	 */
	public int getPageCount()
	{
		// Pages that are null count as 0.
		return report == null || report.getPages() == null ? 0 : report.getPages().size();
	}

	/**
	 * Index of the page shown, from 0.
	 */
	public int getPageIndex()
	{
		return pageIndex;
	}

	public boolean canGoToFirstPage()
	{
		return getPageCount() > 0 && pageIndex > 0;
	}

	public boolean canGoToPreviousPage()
	{
		return canGoToFirstPage();
	}

	public boolean canGoToNextPage()
	{
		// With 0 pages the bound is -1, so this is false; with 3 pages on index 1 it is true.
		return pageIndex < getPageCount() - 1;
	}

	public boolean canGoToLastPage()
	{
		return canGoToNextPage();
	}

	public void goToFirstPage()
	{
		goToPage(0);
	}

	public void goToPreviousPage()
	{
		goToPage(pageIndex - 1);
	}

	public void goToNextPage()
	{
		goToPage(pageIndex + 1);
	}

	public void goToLastPage()
	{
		// With no pages this asks for -1, which goToPage ignores.
		goToPage(getPageCount() - 1);
	}

	/**
	 * Shows the given page; an index outside the report does nothing.
	 */
	public void goToPage(int index)
	{
		// Asking for the page already shown fires no event.
		if (index >= 0 && index < getPageCount() && index != pageIndex)
		{
			pageIndex = index;
			fireViewerChanged();
		}
	}

	/**
	 * The zoom factor, 1 for the report's own size.
	 */
	public float getZoom()
	{
		return ZOOM_LEVELS[zoomIndex];
	}

	public boolean canZoomIn()
	{
		// Seven steps: index 6, the 3f step, is the largest.
		return zoomIndex < ZOOM_LEVELS.length - 1;
	}

	public boolean canZoomOut()
	{
		return zoomIndex > 0;
	}

	public void zoomIn()
	{
		if (canZoomIn())
		{
			zoomIndex++;
			fireViewerChanged();
		}
	}

	public void zoomOut()
	{
		if (canZoomOut())
		{
			zoomIndex--;
			fireViewerChanged();
		}
	}

	public boolean canPrint()
	{
		// With a filler, a preview is enough because print fills a new report; without one, the
		// shown report needs pages.
		return reportFiller != null ? report != null : getPageCount() > 0;
	}

	/**
	 * Prints the report: with a filler its actual print report goes silently to the filler's
	 * printer (the default one when it names none); without, the shown report goes through the
	 * print dialogs. As with the filler's own printing, the print listener hears before printing
	 * and after it went through; a failure throws instead.
	 * 
	 * @throws JRException when the report can not be printed
	 * @throws CoreException when the filler fails to fill the report
	 * @throws InterruptedException when the fill is cancelled
	 */
	public void print() throws JRException, CoreException, InterruptedException
	{
		// The listener hears before the fill, so it is told even if filling fails. postReportPrint
		// runs only when printing returns without throwing.
		if (printListener != null)
		{
			printListener.preReportPrint();
		}
		if (reportFiller != null)
		{
			JRPrintManager.printReportSilent(reportFiller.fillActualPrintReport(),
					reportFiller.getSpecifiedPrinterName());
		}
		else
		{
			JRPrintManager.printReport(report, true);
		}
		if (printListener != null)
		{
			printListener.postReportPrint();
		}
	}

	private void fireViewerChanged()
	{
		ReportViewerEvent evt = new ReportViewerEvent(this);
		// Iterating over a copy lets a listener add listeners during notification without breaking
		// the loop.
		for (ReportViewerListener listener : new ArrayList<ReportViewerListener>(listeners))
		{
			listener.viewerChanged(evt);
		}
	}
}
