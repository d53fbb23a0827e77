package com.dorratia.swt.wmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * WmiUtils on the WMI stand-in, which answers from the DMI files of the folder named by the
 * system property com.dorratia.stubs.dmi.
 */
public class WmiUtilsTest {
	@Rule
	public TemporaryFolder dmi = new TemporaryFolder();

	@After
	public void clearDmi() {
		System.clearProperty("com.dorratia.stubs.dmi");
	}

	private void hardware(String... nameValues) throws Exception {
		for (int i = 0; i < nameValues.length; i += 2)
			Files.write(new File(dmi.getRoot(), nameValues[i]).toPath(), (nameValues[i + 1] + "\n").getBytes("UTF-8"));
		System.setProperty("com.dorratia.stubs.dmi", dmi.getRoot().getPath());
	}

	@Test
	public void physicalMachine() throws Exception {
		hardware("bios_vendor", "American Megatrends Inc.", "bios_version", "F12", "board_vendor", "Gigabyte Technology Co., Ltd.",
				"board_serial", "SN-4711");
		WmiBios bios = WmiUtils.getBios();
		assertEquals("American Megatrends Inc.", bios.getManufacturer());
		assertEquals("F12", bios.getVersion());
		assertNull(bios.getSerialNumber());
		assertFalse(WmiUtils.isInVirtualMachine(bios));
		WmiBaseBoard board = WmiUtils.getBaseBoard();
		assertEquals("SN-4711", board.getSerialNumber());
		assertEquals("Gigabyte Technology Co., Ltd.", board.getManufacturer());
		assertEquals("Base Board", board.getTag());
	}

	@Test
	public void virtualMachines() throws Exception {
		hardware("bios_vendor", "innotek GmbH", "bios_version", "VirtualBox");
		assertTrue(WmiUtils.isInVirtualMachine(WmiUtils.getBios()));
		hardware("bios_vendor", "SeaBIOS", "bios_version", "1.16.3-debian-1.16.3-2");
		assertTrue(WmiUtils.isInVirtualMachine(WmiUtils.getBios()));
		hardware("bios_vendor", "Phoenix Technologies LTD", "bios_version", "6.00", "product_serial", "VMware-56 4d 8a 11");
		assertTrue(WmiUtils.isInVirtualMachine(WmiUtils.getBios()));
	}

	@Test
	public void noHardwareInformation() {
		System.setProperty("com.dorratia.stubs.dmi", new File(dmi.getRoot(), "none").getPath());
		assertNull(WmiUtils.getBios());
		assertNull(WmiUtils.getBaseBoard());
	}
}
