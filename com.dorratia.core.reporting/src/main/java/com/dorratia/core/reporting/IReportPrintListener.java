package com.dorratia.core.reporting;

import java.util.EventListener;

/**
 * Brackets each print submission; postReportPrint is called whether printing succeeds or fails.
 */
public interface IReportPrintListener extends EventListener
{
	/**
	 * Called immediately before the report is submitted to be printed.
	 */
	public void preReportPrint();
	
	/**
	 * Called immediately after the report is finished printing or fails to
	 * print.
	 */
	public void postReportPrint();
}
