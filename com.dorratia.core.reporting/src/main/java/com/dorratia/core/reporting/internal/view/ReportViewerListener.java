package com.dorratia.core.reporting.internal.view;

import java.util.EventListener;

/**
 * Told whenever the viewer's report, page or zoom changes.
 */
public interface ReportViewerListener extends EventListener
{
	/**
	 * Called after the viewer changed.
	 * 
	 * @param evt the event, whose source is the viewer
	 */
	void viewerChanged(ReportViewerEvent evt);
}
