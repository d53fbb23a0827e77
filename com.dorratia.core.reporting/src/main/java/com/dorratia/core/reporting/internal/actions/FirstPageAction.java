package com.dorratia.core.reporting.internal.actions;

import com.dorratia.base.swt.ui.UAUI;
import com.dorratia.core.reporting.internal.view.ReportViewer;
import com.dorratia.core.reporting.messages.MessageLookup;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;

/**
 * Jumps to the first page. Its enabled state mirrors canGoToFirstPage and is refreshed by
 * viewerChanged.
 */
public class FirstPageAction extends ReportViewerAction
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
	 * Built once per class. The disabled variant is computed from the same icon with
	 * SWT.IMAGE_DISABLE instead of a second file.
	 */
	static
	{
		ICON_IMAGE = UAUI.getIconImageDescriptor("go-first.png"); //$NON-NLS-1$
		DISABLED_ICON_IMAGE = ImageDescriptor.createWithFlags(ICON_IMAGE, 
				SWT.IMAGE_DISABLE);
	}
	
	/**
	 * Constructs first page action.
	 * 
	 * @param viewer the viewer used in this instance.
	 */
	public FirstPageAction(ReportViewer viewer)
	{
		// Registration and the initial enabled state happen in the super constructor, before the
		// label and icons are set.
		super(viewer);

		setText(MessageLookup.getMessage("FirstPageAction.label")); //$NON-NLS-1$
		setToolTipText(MessageLookup.getMessage("FirstPageAction.tooltip")); //$NON-NLS-1$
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
		getViewer().goToFirstPage();
	}

	/*
	 * (non-Javadoc)
	 * @see com.dorratia.core.reporting.internal.ui.actions
	 *     .ReportViewerAction#isActionEnabled()
	 */
	@Override
	protected boolean isActionEnabled()
	{
		return getViewer().canGoToFirstPage();
	}


}
