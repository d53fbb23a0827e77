package com.dorratia.core.reporting.internal.actions;

import com.dorratia.base.swt.ui.UAUI;
import com.dorratia.core.reporting.internal.view.ReportViewer;
import com.dorratia.core.reporting.messages.MessageLookup;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;

/**
 * Zooms in. It is enabled only while canZoomIn holds, and this is rechecked each time the viewer
 * changes.
 */
public class ZoomInAction extends ReportViewerAction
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
		// Shared by every instance. The greyed variant is made from this icon via
		// SWT.IMAGE_DISABLE.
		ICON_IMAGE = UAUI.getIconImageDescriptor("zoom-in.png"); //$NON-NLS-1$
		DISABLED_ICON_IMAGE = ImageDescriptor.createWithFlags(ICON_IMAGE, 
				SWT.IMAGE_DISABLE);
	}
	
	/**
	 * Constructs zoom in action.
	 * 
	 * @param viewer the viewer used in this instance.
	 */
	public ZoomInAction(ReportViewer viewer)
	{
		// The super constructor has already registered the listener and set the enabled state
		// before these labels and icons.
		super(viewer);

		setText(MessageLookup.getMessage("ZoomInAction.label")); //$NON-NLS-1$
		setToolTipText(MessageLookup.getMessage("ZoomInAction.tooltip")); //$NON-NLS-1$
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
		getViewer().zoomIn();
	}

	/*
	 * (non-Javadoc)
	 * @see com.dorratia.core.reporting.internal.ui.actions
	 *     .ReportViewerAction#isActionEnabled()
	 */
	@Override
	protected boolean isActionEnabled()
	{
		return getViewer().canZoomIn();
	}


}
