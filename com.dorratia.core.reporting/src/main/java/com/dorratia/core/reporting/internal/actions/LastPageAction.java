package com.dorratia.core.reporting.internal.actions;

import com.dorratia.base.swt.ui.UAUI;
import com.dorratia.core.reporting.internal.view.ReportViewer;
import com.dorratia.core.reporting.messages.MessageLookup;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;

/**
 * Jumps to the last page. It is enabled only while canGoToLastPage holds, and this is rechecked on
 * every viewer change.
 */
public class LastPageAction extends ReportViewerAction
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
	 * Shared by all instances. The disabled look is derived from the same icon with
	 * SWT.IMAGE_DISABLE, so only one image file is needed.
	 */
	static
	{
		ICON_IMAGE = UAUI.getIconImageDescriptor("go-last.png"); //$NON-NLS-1$
		DISABLED_ICON_IMAGE = ImageDescriptor.createWithFlags(ICON_IMAGE, 
				SWT.IMAGE_DISABLE);
	}
	
	/**
	 * Constructs last page action.
	 * 
	 * @param viewer the viewer used in this instance.
	 */
	public LastPageAction(ReportViewer viewer)
	{
		// The super constructor registers the listener and sets the enabled state before the text
		// and icons below are assigned.
		super(viewer);
		
		setText(MessageLookup.getMessage("LastPageAction.label")); //$NON-NLS-1$
		setToolTipText(MessageLookup.getMessage("LastPageAction.tooltip")); //$NON-NLS-1$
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
		getViewer().goToLastPage();
	}

	/*
	 * (non-Javadoc)
	 * @see com.dorratia.core.reporting.internal.ui.actions
	 *     .ReportViewerAction#isActionEnabled()
	 */
	@Override
	protected boolean isActionEnabled()
	{
		return getViewer().canGoToLastPage();
	}


}
