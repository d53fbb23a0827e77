package com.dorratia.core.reporting.internal.actions;

import com.dorratia.base.swt.ui.UAUI;
import com.dorratia.core.reporting.internal.view.ReportViewer;
import com.dorratia.core.reporting.messages.MessageLookup;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;

/**
 * Steps back one page. It is enabled only while canGoToPreviousPage holds, rechecked whenever the
 * viewer reports a change.
 */
public class PreviousPageAction extends ReportViewerAction
{
	/**
	 * The theme-specific icon image descriptor.
	 */
	private static final ImageDescriptor ICON_IMAGE;
	
	/**
	 * The theme-specific disabled icon image descriptor.
	 */
	private static final ImageDescriptor DISABLED_ICON_IMAGE;
	
	/**
	 * One descriptor pair for every instance. The greyed icon comes from the normal one via
	 * SWT.IMAGE_DISABLE.
	 */
	static
	{
		ICON_IMAGE = UAUI.getIconImageDescriptor("go-previous.png"); //$NON-NLS-1$
		DISABLED_ICON_IMAGE = ImageDescriptor.createWithFlags(ICON_IMAGE, 
				SWT.IMAGE_DISABLE);
	}
	
	/**
	 * Constructs previous page action.
	 * 
	 * @param viewer the viewer used in this instance.
	 */
	public PreviousPageAction(ReportViewer viewer)
	{
		super(viewer);

		// A missing message key shows as "!key!" on the button rather than failing construction.
		setText(MessageLookup.getMessage("PreviousPageAction.label")); //$NON-NLS-1$
		setToolTipText(MessageLookup.getMessage("PreviousPageAction.tooltip")); //$NON-NLS-1$
		setImageDescriptor(ICON_IMAGE);
		setDisabledImageDescriptor(DISABLED_ICON_IMAGE);
	}

	/*
	 * @see com.dorratia.core.reporting.internal.ui.actions
	 *     .ReportViewerAction#doAction()
	 */
	@Override
	protected void doAction()
	{
		getViewer().goToPreviousPage();
	}

	/*
	 * (non-Javadoc)
	 * @see com.dorratia.core.reporting.internal.ui.actions
	 *     .ReportViewerAction#isActionEnabled()
	 */
	@Override
	protected boolean isActionEnabled()
	{
		return getViewer().canGoToPreviousPage();
	}


}
