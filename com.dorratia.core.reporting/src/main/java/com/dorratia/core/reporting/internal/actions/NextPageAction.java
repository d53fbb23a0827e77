package com.dorratia.core.reporting.internal.actions;

import com.dorratia.base.swt.ui.UAUI;
import com.dorratia.core.reporting.internal.view.ReportViewer;
import com.dorratia.core.reporting.messages.MessageLookup;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;

/**
 * Advances one page. It is enabled only while canGoToNextPage holds, and this is re-evaluated on
 * each viewer event.
 */
public class NextPageAction extends ReportViewerAction
{
	/**
	 * The theme-specific icon image descriptor.
	 */
	private static final ImageDescriptor ICON_IMAGE;
	
	/**
	 * The theme-specific disabled icon image descriptor.
	 */
	private static final ImageDescriptor DISABLED_ICON_IMAGE;
	
	static
	{
		// Both descriptors are static and shared. The disabled one is derived from this icon with
		// SWT.IMAGE_DISABLE.
		ICON_IMAGE = UAUI.getIconImageDescriptor("go-next.png"); //$NON-NLS-1$
		DISABLED_ICON_IMAGE = ImageDescriptor.createWithFlags(ICON_IMAGE, 
				SWT.IMAGE_DISABLE);
	}
	
	/**
	 * Constructs next page action.
	 * 
	 * @param viewer the viewer used in this instance.
	 */
	public NextPageAction(ReportViewer viewer)
	{
		super(viewer);

		// Labels come from MessageLookup; an absent key appears as "!key!" instead of throwing.
		setText(MessageLookup.getMessage("NextPageAction.label")); //$NON-NLS-1$
		setToolTipText(MessageLookup.getMessage("NextPageAction.tooltip")); //$NON-NLS-1$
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
		getViewer().goToNextPage();
	}

	/*
	 * (non-Javadoc)
	 * @see com.dorratia.core.reporting.internal.ui.actions
	 *     .ReportViewerAction#isActionEnabled()
	 */
	@Override
	protected boolean isActionEnabled()
	{
		return getViewer().canGoToNextPage();
	}


}
