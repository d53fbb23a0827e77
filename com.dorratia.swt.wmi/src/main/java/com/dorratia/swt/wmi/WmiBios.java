/*
 * Extends WinCimCard with the Version property read from a WMI object; the Variant is disposed
 * after its string is taken, and version stays null when WMI returns no value.
 */
package com.dorratia.swt.wmi;

import com.dorratia.swt.wmi.wbem.WmiObject;

import org.eclipse.swt.ole.win32.Variant;

/**
 * Used for storing BIOS information (Win32_BIOS)
 *
 */
public class WmiBios extends WinCimCard {
	private String version;

	public WmiBios(WmiObject proxy) {
		super(proxy);
		Variant value = proxy.getValue("Version");
		if (value != null) {
			setVersion(value.getString());
			value.dispose();
		}
	}

	public String getVersion() {
		return this.version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
