/*
 * Wraps an SWT OleAutomation so subclasses can look up a member's dispatch id by name, then read
 * properties or invoke methods with it. Failures come back as -1 or null rather than exceptions.
 * After dispose the wrapper holds no object, so every call returns -1 or null and a second dispose
 * does nothing.
 */
package com.dorratia.base.swt.ole;

import org.eclipse.swt.ole.win32.OLE;
import org.eclipse.swt.ole.win32.OleAutomation;
import org.eclipse.swt.ole.win32.Variant;

/**
 * Base of the classes that wrap an OLE automation object: looks up members by name, reads
 * properties and invokes methods.
 *
 */
public class ActiveXObject {
	
	private OleAutomation auto;
	
	public ActiveXObject(OleAutomation auto) {
		this.auto = auto;
	}
	
	/**
	 * @param name member name
	 * @return dispatch id of the member, -1 if the object has no such member
	 */
	protected int getDispId(String name) {
		if(auto == null)
			return -1;
		int[] ids = auto.getIDsOfNames(new String[] {name});
		// getIDsOfNames returns null when the name is unknown. Only one name is asked for, so the
		// id is at index 0.
		return ids == null ? -1 : ids[0];
	}
	
	/**
	 * @return value of the property, null on failure
	 */
	protected Variant getProperty(int dispId) {
		return auto == null ? null : auto.getProperty(dispId);
	}
	
	/**
	 * @return the property which is a COM object, null if it is none; the caller disposes it
	 */
	protected OleAutomation getPropertyObject(int dispId) {
		Variant var = getProperty(dispId);
		if(var == null)
			return null;
		OleAutomation obj = null;
		// Only a VT_DISPATCH value holds an automation object; any other type yields null.
		if(var.getType() == OLE.VT_DISPATCH)
			obj = var.getAutomation();
		// The Variant is released here, while the OleAutomation taken from it stays with the
		// caller.
		var.dispose();
		return obj;
	}
	
	/**
	 * @return result of the method, null on failure
	 */
	protected Variant invoke(int dispId, Variant[] args) {
		return auto == null ? null : auto.invoke(dispId, args);
	}
	
	/**
	 * Releases the automation object
	 */
	public void dispose() {
		if(auto != null) {
			auto.dispose();
			auto = null;
		}
	}
}
