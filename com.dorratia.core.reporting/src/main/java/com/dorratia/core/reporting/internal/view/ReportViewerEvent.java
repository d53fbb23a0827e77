/*
 * Carries no data beyond its source; listeners call getReportViewer, which casts the source back
 * to the viewer passed in.
 */
package com.dorratia.core.reporting.internal.view;

import java.util.EventObject;

/**
 * Change event of a report viewer; the source is the viewer.
 */
public class ReportViewerEvent extends EventObject
{
	private static final long serialVersionUID = 1L;

	/**
	 * @param viewer the viewer that changed
	 */
	public ReportViewerEvent(ReportViewer viewer)
	{
		super(viewer);
	}

	/**
	 * Gets the viewer that changed.
	 * 
	 * @return report viewer
	 */
	public ReportViewer getReportViewer()
	{
		return (ReportViewer) getSource();
	}
}
