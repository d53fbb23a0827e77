/*
 * Base board record whose fields are filled from a WMI object by the shared constructor.
 */
package com.dorratia.swt.wmi;

import com.dorratia.swt.wmi.wbem.WmiObject;

/**
 * Used for storing base board information
 *
 */
public class WmiBaseBoard extends WinCimCard {

	public WmiBaseBoard() {
		super();
	}
	
	public WmiBaseBoard(WmiObject proxy) {
		super(proxy);
	}

	@Override
	public String toString() {
		// Prints a header line, then only the manufacturer and serial number that are not null.
		// The tag is left out.
		StringBuffer sb = new StringBuffer();
		sb.append("Base board information: \n");
		if(getManufacturer() != null)
			sb.append("Manufacturer: " + getManufacturer() + "\n");
		if(getSerialNumber() != null)
			sb.append("Serial Number: " + getSerialNumber() + "\n");
		return sb.toString();
	}
}
