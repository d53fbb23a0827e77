/*
 * Holds the manufacturer, tag and serial number of a piece of Windows hardware. Subclasses either
 * start empty and use the setters, or pass a WMI object to the second constructor, which reads
 * each property and stores it through its setter.
 */
package com.dorratia.swt.wmi;

import com.dorratia.swt.wmi.wbem.WmiObject;

import org.eclipse.swt.ole.win32.Variant;

/**
 * Used for storing common information of windows hardware
 *
 */
public abstract class WinCimCard {
	private String manufacturer;
	private String serialNumber;
	private String tag;

	public WinCimCard() {
	}

	public WinCimCard(WmiObject proxy) {
		Variant value = proxy.getValue("Manufacturer");
		// A property the object does not return leaves its field null. Each returned Variant is
		// disposed right after its string is read.
		if (value != null) {
			setManufacturer(value.getString());
			value.dispose();
			value = null;
		}
		value = proxy.getValue("Tag");
		if (value != null) {
			setTag(value.getString());
			value.dispose();
			value = null;
		}
		value = proxy.getValue("SerialNumber");
		if (value != null) {
			setSerialNumber(value.getString());
			value.dispose();
			value = null;
		}
	}

	public String getManufacturer() {
		return this.manufacturer;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	public String getSerialNumber() {
		return this.serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public String getTag() {
		return this.tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}
}
