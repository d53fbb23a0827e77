/*
 * Stand-in for SWT's Windows-only class org.eclipse.swt.ole.win32.OleFrame, which the Linux SWT
 * lacks: the composite that holds OLE control sites. Its sites fill it.
 */
package org.eclipse.swt.ole.win32;

import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

public final class OleFrame extends Composite {

	public OleFrame(Composite parent, int style) {
		super(parent, style);
		setLayout(new FillLayout());
	}
}
