package com.dorratia.core.reporting.internal.actions;

import com.dorratia.core.reporting.internal.view.ReportViewer;
import com.dorratia.core.reporting.internal.view.ReportViewerEvent;
import com.dorratia.core.reporting.internal.view.ReportViewerListener;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.custom.BusyIndicator;

/**
 * Base for viewer toolbar actions. Each registers itself as a viewer listener so its enabled state
 * follows the viewer.
 */
public abstract class ReportViewerAction extends Action 
	implements ReportViewerListener
{
	/**
	 * The report viewer in use at this action.
	 */
	private ReportViewer viewer;
	
	/**
	 * Creates instance and register itself as a listener to the specified
	 * viewer.
	 * 
	 * @param viewer the viewer in use
	 */
	public ReportViewerAction(ReportViewer viewer)
	{
		super();
		Assert.isNotNull(viewer);

		this.viewer = viewer;
		// This class never removes the listener, so the viewer keeps a reference to the action for
		// as long as it lives.
		viewer.addReportViewerListener(this);
		// Runs inside the constructor, before subclass fields are initialised. Overrides of
		// isActionEnabled must rely only on getViewer().
		this.setEnabled(isActionEnabled());
	}
	/*
	 * @see com.dorratia.core.reporting.internal.view
	 *      .ReportViewerListener#viewerChanged(ReportViewerEvent)
	 */
	@Override
	public void viewerChanged(final ReportViewerEvent evt)
	{
		this.setEnabled(isActionEnabled());
	}
	
	/**
	 * Checks whether action evaluate on.
	 * 
	 * @return <code>true</code> if action evaluate on; otherwise
	 * <code>false</code>
	 */
	protected abstract boolean isActionEnabled();
	
	/*
	 * @see org.eclipse.jface.action.Action#run()
	 */
	@Override
	public void run()
	{
		// A null display makes BusyIndicator use the calling thread's display, so the busy cursor
		// shows only when run on the UI thread.
		BusyIndicator.showWhile(null, new Runnable()
		{
			public void run()
			{
				doAction();
			}
		});
	}

	/**
	 * Method should be overridden with operation implemented when action is
	 * executed.
	 */
	protected void doAction()
	{
	}
	
	/**
	 * Gets viewer used in this instance.
	 * 
	 * @return report viewer
	 */
	protected ReportViewer getViewer()
	{
		return viewer;
	}
	
}
