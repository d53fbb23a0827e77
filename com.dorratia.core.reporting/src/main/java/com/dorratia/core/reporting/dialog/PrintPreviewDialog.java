package com.dorratia.core.reporting.dialog;

import com.dorratia.core.reporting.IPreformattedReportFiller;
import com.dorratia.core.reporting.IReportPrintListener;
import com.dorratia.core.reporting.internal.view.ReportViewer;
import com.dorratia.core.reporting.internal.view.ReportViewerComposite;

import net.sf.jasperreports.engine.JasperPrint;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;

/**
 * Modal preview dialog fed by either a filled report or a filler. The constructor used decides
 * which one, and the other stays null.
 */
public class PrintPreviewDialog extends Dialog
{
	/**
	 * The report to be viewed. May be <code>null</code> if the
	 * <code>reportFiller</code> is used.
	 */
	private JasperPrint printReport;
	
	/**
	 * The report filler. This field is <code>null</code> if the
	 * <code>printReport</code> is used.
	 */
	private IPreformattedReportFiller reportFiller;

	/**
	 * The report print listener used in this dialog.
	 */
	private IReportPrintListener printListener;
	
	/**
	 * Flag indicate whether report filler is used in report viewer at this
	 * dialog.
	 */
	private boolean usingFiller;
	
	/**
	 * Initializes dialog instance using specific shell and report.
	 * 
	 * @param parentShell the parent shell
	 * @param printReport the report to be viewed
	 */
	public PrintPreviewDialog(Shell parentShell, JasperPrint printReport)
	{
		super(parentShell);
		
		// The listener starts unset and is read only in createContents, so setReportPrintListener
		// must be called before the dialog opens.
		printListener=null;

		// Shell style must be set before open() creates the shell. Resizable, maximizable and
		// application-modal.
		this.setShellStyle(SWT.CLOSE | SWT.TITLE | SWT.RESIZE | SWT.MAX
                | SWT.BORDER | SWT.APPLICATION_MODAL | getDefaultOrientation());
		this.printReport = printReport;
		reportFiller = null;
		usingFiller = false;
	}
	
	/**
	 * Initializes dialog instance using specific shell and report filler.
	 * 
	 * @param parentShell the parent shell
	 * @param filler the report filler used to fill report
	 */
	public PrintPreviewDialog(Shell parentShell, 
			IPreformattedReportFiller filler)
	{
		super(parentShell);

		printListener=null;
		
		this.setShellStyle(SWT.CLOSE | SWT.TITLE | SWT.RESIZE | SWT.MAX | SWT.BORDER | SWT.APPLICATION_MODAL | getDefaultOrientation());
		printReport = null;
		reportFiller = filler;
		// This flag, not a null check, picks the source in createContents, so a null filler is
		// still handed to the viewer.
		usingFiller = true;
	}

	/**
	 * Sets the listener notified before and after the report is printed.
	 * 
	 * @param listener the report print listener
	 */
	public void setReportPrintListener(IReportPrintListener listener)
	{
		printListener=listener;
	}

	/*
	 * @see org.eclipse.jface.window.Window#configureShell(Shell)
	 */
	@Override
	protected void configureShell(Shell shell)
	{
		super.configureShell(shell);
		shell.setText("打印预览窗口"); //$NON-NLS-1$
		// FillLayout lets the single viewer composite take the whole shell.
		shell.setLayout(new FillLayout());
	}

	/*
	 * @see org.eclipse.jface.window.Window#initializeBounds()
	 */
	@Override
	protected void initializeBounds()
	{
		super.initializeBounds();

		// The packed size from createContents is used here, then placed and clipped to the display
		// by getConstrainedShellBounds.
		final Point size = getInitialSize();
		final Point loc = getInitialLocation(size);
		getShell().setBounds(getConstrainedShellBounds(new Rectangle(loc.x, loc.y, size.x, size.y)));
	}
	
	/*
	 * @see org.eclipse.jface.window.Window#
	 *     getInitialLocation(org.eclipse.swt.graphics.Point)
	 */
	protected Point getInitialLocation(Point size)
	{
		final Display display = getParentShell().getDisplay();
		final Monitor primary = display.getPrimaryMonitor();
		final Rectangle bounds = primary.getBounds();
		// Centres on the primary monitor, not the parent shell. For a width of 1920 and a dialog
		// of 800, x = bounds.x + 560. A dialog wider than the monitor gives a negative offset, and
		// the shift rounds it down.
		int x = bounds.x + ((bounds.width - size.x) >> 1);
		int y = bounds.y + ((bounds.height - size.y) >> 1);
		return new Point(x, y);
	}

	/*
	 * @see org.eclipse.jface.dialogs.Dialog#createContents(Composite)
	 */
	@Override
	protected Control createContents(Composite parent)
	{
		// Overriding createContents skips the default dialog area and button bar. The viewer is
		// built directly on the FillLayout shell.
		ReportViewerComposite viewerComposite = 
		        new ReportViewerComposite(parent.getShell(), SWT.NONE);
		ReportViewer reportViewer = viewerComposite.getReportViewer();
		if(printListener != null)
		{
			reportViewer.setReportPrintListener(printListener);
		}
		if(usingFiller)
		{
			reportViewer.setReportFiller(reportFiller);
		}
		else
		{
			reportViewer.setReport(printReport);
		}
		// Packs to the viewer's preferred size. initializeBounds runs afterwards and recentres and
		// constrains the shell.
		parent.getShell().pack();

		return viewerComposite;
	}

}
