/*
 * Drives ReportViewer without any widgets: paging and zoom limits with a listener that counts
 * events, and printing through a report filler whose final fill throws.
 */
package com.dorratia.core.reporting.internal.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dorratia.core.reporting.IPreformattedReportFiller;
import com.dorratia.core.reporting.IReportPrintListener;
import com.dorratia.core.reporting.util.JRPrintManagerTest;

import java.util.ArrayList;
import java.util.List;

import net.sf.jasperreports.engine.JasperPrint;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.junit.Test;

public class ReportViewerTest {

	@Test
	public void pagesAndZoom() {
		ReportViewer viewer = new ReportViewer();
		List<ReportViewerEvent> events = new ArrayList<ReportViewerEvent>();
		viewer.addReportViewerListener(events::add);
		// A new viewer has no report, so nothing can be navigated or printed.
		assertFalse(viewer.canGoToNextPage() || viewer.canGoToFirstPage() || viewer.canPrint());

		// Three pages, each without elements, from the JRPrintManagerTest helper.
		viewer.setReport(JRPrintManagerTest.print(3, 0, 0));
		assertEquals(0, viewer.getPageIndex());
		assertFalse(viewer.canGoToFirstPage() || viewer.canGoToPreviousPage());
		assertTrue(viewer.canGoToNextPage() && viewer.canGoToLastPage() && viewer.canPrint());
		viewer.goToLastPage();
		assertEquals(2, viewer.getPageIndex());
		assertFalse(viewer.canGoToNextPage());
		// Already on the last page, goToNextPage leaves the index at 2.
		viewer.goToNextPage();
		assertEquals(2, viewer.getPageIndex());
		viewer.goToPreviousPage();
		assertEquals(1, viewer.getPageIndex());
		viewer.goToFirstPage();
		assertEquals(0, viewer.getPageIndex());
		// There are five calls since the listener was added but only four events; the goToNextPage
		// on the last page is the only call that changed nothing.
		assertEquals(4, events.size());
		assertSame(viewer, events.get(0).getReportViewer());

		assertEquals(1f, viewer.getZoom(), 0f);
		// Stepping to each limit shows the zoom runs from 0.5 to 3, starting at 1; these steps
		// come after the event count was checked.
		while (viewer.canZoomIn()) {
			viewer.zoomIn();
		}
		assertEquals(3f, viewer.getZoom(), 0f);
		while (viewer.canZoomOut()) {
			viewer.zoomOut();
		}
		assertEquals(0.5f, viewer.getZoom(), 0f);
	}

	@Test
	public void printWithFillerFillsTheActualReportAndTellsTheListener() throws Exception {
		JasperPrint preview = JRPrintManagerTest.print(2, 0, 0);
		ReportViewer viewer = new ReportViewer();
		List<String> calls = new ArrayList<String>();
		viewer.setReportFiller(new IPreformattedReportFiller() {
			public JasperPrint fillPreviewReport() {
				return preview;
			}

			public JasperPrint fillActualPrintReport() throws CoreException {
				calls.add("fill");
				throw new CoreException(new Status(IStatus.ERROR, "test", "offset too large"));
			}

			public String getSpecifiedPrinterName() {
				return null;
			}
		});
		viewer.setReportPrintListener(new IReportPrintListener() {
			public void preReportPrint() {
				calls.add("pre");
			}

			public void postReportPrint() {
				calls.add("post");
			}
		});
		// setReportFiller alone made the filler's preview the viewer's report.
		assertSame(preview, viewer.getReport());
		try {
			// print calls preReportPrint, then fillActualPrintReport, whose CoreException reaches
			// the caller with its message intact.
			viewer.print();
			fail();
		} catch (CoreException e) {
			assertEquals("offset too large", e.getMessage());
		}
		// a failed print is not reported as printed
		assertEquals("[pre, fill]", calls.toString());
	}
}
