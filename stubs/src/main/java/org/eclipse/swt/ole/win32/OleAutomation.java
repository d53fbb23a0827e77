/*
 * Stand-in for SWT's Windows-only class org.eclipse.swt.ole.win32.OleAutomation, which the Linux
 * SWT lacks: the automation (IDispatch) interface of an OLE object. Windows' COM service is not on
 * these machines; the objects come from Dispatch.forProgId. Only the members the program calls.
 */
package org.eclipse.swt.ole.win32;

import org.eclipse.swt.SWTException;

public final class OleAutomation {
	private Dispatch dispatch;

	/**
	 * Creates the object registered under the ProgID.
	 * @throws SWTException if no such class is registered
	 */
	public OleAutomation(String progId) {
		this(Dispatch.forProgId(progId));
		if (dispatch == null)
			throw new SWTException(OLE.ERROR_INVALID_CLASSID, "Class ID not found in registry: " + progId);
	}

	/** The automation interface of the control in the site. */
	public OleAutomation(OleControlSite site) {
		this(site.getDispatch());
	}

	OleAutomation(Dispatch dispatch) {
		this.dispatch = dispatch;
	}

	public int[] getIDsOfNames(String[] names) {
		return dispatch == null ? null : dispatch.getIDsOfNames(names);
	}

	public Variant getProperty(int dispIdMember) {
		String name = nameOf(dispIdMember);
		return name == null ? null : dispatch.get(name);
	}

	public boolean setProperty(int dispIdMember, Variant rgvarg) {
		String name = nameOf(dispIdMember);
		return name != null && dispatch.set(name, rgvarg);
	}

	public Variant invoke(int dispIdMember) {
		return invoke(dispIdMember, new Variant[0]);
	}

	public Variant invoke(int dispIdMember, Variant[] rgvarg) {
		String name = nameOf(dispIdMember);
		return name == null ? null : dispatch.call(name, rgvarg);
	}

	public void invokeNoReply(int dispIdMember) {
		invoke(dispIdMember);
	}

	public void invokeNoReply(int dispIdMember, Variant[] rgvarg) {
		invoke(dispIdMember, rgvarg);
	}

	public void dispose() {
		dispatch = null;
	}

	private String nameOf(int dispId) {
		return dispatch == null ? null : dispatch.nameOf(dispId);
	}
}
