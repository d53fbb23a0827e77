package com.dorratia.core.reporting;

import net.sf.jasperreports.engine.JasperPrint;

import org.eclipse.core.runtime.CoreException;

/**
 * Supplies a report for the viewer in two ways: one fill for the on-screen preview and a separate
 * fill for actual printing.
 */
public interface IPreformattedReportFiller
{
	/**
	 * Constant key string, marked as not to be translated; anything that looks up this key depends
	 * on its exact value.
	 */
	String BACKGROUND_PRINT_PARA = "printBackground"; //$NON-NLS-1$

	/**
	 * Method used to fill preview report.
	 * 
	 * @return filled report
	 * @throws CoreException when a core exception occurs during filling
	 * @throws InterruptedException when the filling job is interrupted by
	 * executing process
	 */
	JasperPrint fillPreviewReport() throws CoreException, InterruptedException;
	
	/**
	 * Method used to fill printing report.
	 * 
	 * @return filled report
	 * @throws CoreException when a core exception occurs during filling
	 * @throws InterruptedException when the filling job is interrupted by
	 * executing process
	 */
	JasperPrint fillActualPrintReport() throws CoreException, InterruptedException;
	
	/**
	 * Method used to get specified printer name of report. 
	 * 
	 * @return printer name or <code>null</code> if the report does not specify
	 * printer.
	 */
	String getSpecifiedPrinterName();

}
