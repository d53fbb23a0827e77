package com.dorratia.swt.wmi.wbem;

import com.dorratia.base.swt.ole.ActiveXObject;

import org.eclipse.swt.ole.win32.OleAutomation;
import org.eclipse.swt.ole.win32.Variant;

/**
 * SWbemProperty object Implementation
 *
 */
@SuppressWarnings("restriction")
public class WmiProperty extends ActiveXObject {
	
	public WmiProperty(OleAutomation auto) {
		super(auto);
	}
	
	/**
	 * Retrieve property value
	 * @return value of the Variant type
	 */
	public Variant getValue() {
		
		// Value is read as a property. The Variant's type follows the WMI property's own type.
		int dispId = getDispId("Value");
		return getProperty(dispId);
	}
}
