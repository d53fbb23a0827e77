package com.dorratia.swt.wmi.wbem;

import com.dorratia.base.swt.ole.ActiveXObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.ole.win32.OleAutomation;
import org.eclipse.swt.ole.win32.Variant;

/**
 * SWbemObjectSet object implementation
 *
 */
public class WmiObjectSet extends ActiveXObject {
	
	public WmiObjectSet(OleAutomation auto) {
		super(auto);
	}
	
	/**
	 * Item method
	 * @return an object representing the object to be returned.
	 */
	public WmiObject getItem(String strName) {
		int dispId = getDispId("Item");
		Variant[] args = new Variant[1];
		args[0] = new Variant(strName);
		Variant var = invoke(dispId, args);
		if(var == null)
			return null;
		WmiObject proxy = new WmiObject(var.getAutomation());
		var.dispose();
		return proxy;
	}
	
	/**
	 * Retrieves every object of the set by index, using the Count property
	 * @return list of the objects, empty if there are none
	 */
	public List<WmiObject> getItems() {
		// A missing or non-positive Count gives an immutable empty list. A non-empty result is a
		// new ArrayList.
		int dispId = getDispId("Count");
		Variant var = getProperty(dispId);
		if(var == null)
			return Collections.emptyList();
		
		int count = var.getInt();
		if(count <= 0)
			return Collections.emptyList();
		
		List<WmiObject> list = new ArrayList<WmiObject> ();
		
		dispId = getDispId("ItemIndex");
		Variant[] args = new Variant[1];
		// Items are fetched by index from 0 to count - 1. For example, a count of 3 calls
		// ItemIndex with 0, 1 and 2.
		for(int i = 0; i < count; i++) {
			args[0] = new Variant(i);
			var = invoke(dispId, args);
			// The loop stops at the first null, so the list can be shorter than Count.
			if(var == null)
				break;
			
			WmiObject proxy = new WmiObject(var.getAutomation());
			var.dispose();
			list.add(proxy);
		}
		return list;
		
	}
}
