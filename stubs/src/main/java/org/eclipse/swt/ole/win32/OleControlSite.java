/*
 * Stand-in for SWT's Windows-only class org.eclipse.swt.ole.win32.OleControlSite, which the Linux
 * SWT lacks: the site of an ActiveX control in an OleFrame. These machines have no ActiveX hosts;
 * the control comes from Dispatch.forProgId and draws nothing (for the Flash player: no movie).
 */
package org.eclipse.swt.ole.win32;

import org.eclipse.swt.SWTException;
import org.eclipse.swt.widgets.Composite;

public class OleControlSite extends Composite {
	private Dispatch control;
	private boolean inPlaceActive;

	/**
	 * @throws SWTException if no control is registered under the ProgID
	 */
	public OleControlSite(Composite parent, int style, String progId) {
		super(parent, style);
		control = Dispatch.forProgId(progId);
		if (control == null) {
			dispose();
			throw new SWTException(OLE.ERROR_INVALID_CLASSID, "Class ID not found in registry: " + progId);
		}
	}

	Dispatch getDispatch() {
		return control;
	}

	/**
	 * @return OLE.S_OK when the control took the verb; the stand-in knows in-place activation only
	 */
	public int doVerb(int verb) {
		// Any verb other than in-place activation gives E_FAIL in this stub, whereas SWT hands
		// every verb to the control's IOleObject::DoVerb.
		if (isDisposed() || verb != OLE.OLEIVERB_INPLACEACTIVATE)
			return OLE.E_FAIL;
		inPlaceActive = true;
		return OLE.S_OK;
	}

	public void deactivateInPlaceClient() {
		inPlaceActive = false;
	}

	boolean isInPlaceActive() {
		return inPlaceActive;
	}
}
