package com.dorratia.swt.wmi.wbem;

import com.dorratia.base.swt.ole.ActiveXObject;

import org.eclipse.swt.ole.win32.OleAutomation;
import org.eclipse.swt.ole.win32.Variant;

/**
 * SWbemObject Object Implementation
 *
 */
public class WmiObject extends ActiveXObject {
	
	public WmiObject(OleAutomation auto) {
		super(auto);
	}
	
	/**
	 * Get property value of this object
	 * @param propertyName the property you want to retrieve
	 * @return value of the Variant type
	 */
	public Variant getValue(String propertyName) {
		// Returns null when the property cannot be found.
		WmiProperty property = findProperty(propertyName);
		if(property == null)
			return null;
		
		Variant value = property.getValue();
		property.dispose();
		return value;
	}
	
	/*
	 * @param name the property you want to retrieve
	 * @return the property which is a COM object
	 */
	protected WmiProperty findProperty(String name) {
		// The Properties_ collection is fetched again on every lookup and disposed right after its
		// Item call.
		int dispId = getDispId("Properties_");
		OleAutomation coll = getPropertyObject(dispId);
		if(coll == null)
			return null;
		
		dispId = coll.getIDsOfNames(new String[] {"Item"})[0];
		
		Variant[] args = new Variant[1];
		args[0] = new Variant(name);
		
		Variant var = coll.invoke(dispId, args);
		coll.dispose();
		WmiProperty property = null;
		// Any non-null result is wrapped without checking its type.
		if(var != null) {
			property = new WmiProperty(var.getAutomation());
			var.dispose();
		}
		return property;
	}
}
