/*
 * Runs WQL queries against root\cimv2 and wraps the first result in a WmiBios or WmiBaseBoard.
 * queryFirst owns the connection: it disposes the services and every object except the first. That
 * first object passes to the caller, who disposes it once the wrapper has been built.
 * isInVirtualMachine matches BIOS text against known virtual machine marks.
 */
package com.dorratia.swt.wmi;

import com.dorratia.swt.wmi.wbem.WmiObject;
import com.dorratia.swt.wmi.wbem.WmiServices;

import java.util.List;

/**
 * Reads hardware information of the local machine through WMI (namespace root\cimv2)
 *
 */
public class WmiUtils {
	/* WMI namespace of the Win32 hardware classes */
	private static final String NAMESPACE = "root\\cimv2";

	/* marks that the BIOS of a virtual machine shows in its manufacturer, version or serial number */
	private static final String[] VIRTUAL_MACHINE_MARKS = {"vmware", "virtualbox", "vbox", "innotek", "qemu", "bochs",
			"seabios", "ovmf", "kvm", "xen", "parallels", "hyper-v", "vrtual", "virtual machine", "amazon ec2", "google"};

	/**
	 * @return BIOS of this machine, null if WMI does not know it
	 */
	public static WmiBios getBios() {
		WmiObject proxy = queryFirst("SELECT Manufacturer,SerialNumber,Version FROM Win32_BIOS");
		if(proxy == null)
			return null;
		WmiBios bios = new WmiBios(proxy);
		// The wrapper has already read its values in its constructor, so the proxy can be released
		// here.
		proxy.dispose();
		return bios;
	}

	/**
	 * @return base board of this machine, null if WMI does not know it
	 */
	public static WmiBaseBoard getBaseBoard() {
		WmiObject proxy = queryFirst("SELECT Tag,SerialNumber,Manufacturer FROM Win32_BaseBoard");
		if(proxy == null)
			return null;
		WmiBaseBoard board = new WmiBaseBoard(proxy);
		proxy.dispose();
		return board;
	}

	/**
	 * @return whether the BIOS is that of a virtual machine
	 */
	public static boolean isInVirtualMachine(WmiBios bios) {
		// bios must not be null; a null field becomes the text "null", which matches no mark. For
		// example, a manufacturer of "innotek GmbH" lowercases to contain "innotek" and returns
		// true.
		String text = (bios.getManufacturer() + " " + bios.getVersion() + " " + bios.getSerialNumber()).toLowerCase();
		for(String mark : VIRTUAL_MACHINE_MARKS) {
			if(text.contains(mark))
				return true;
		}
		return false;
	}

	/*
	 * the first object the query finds on the local machine, null if there is none
	 */
	private static WmiObject queryFirst(String query) {
		WmiServices services = WmiServices.connect(null, NAMESPACE);
		// connect returning null means no object can be read, and the caller gets null.
		if(services == null)
			return null;
		try {
			List<WmiObject> objects = services.query(query);
			if(objects == null || objects.isEmpty())
				return null;
			// Only the first object survives; the others are disposed here, since nobody else
			// holds them.
			for(int i = 1; i < objects.size(); i++)
				objects.get(i).dispose();
			return objects.get(0);
		} finally {
			// Runs even when query throws; the returned object outlives this services connection.
			services.dispose();
		}
	}
}
