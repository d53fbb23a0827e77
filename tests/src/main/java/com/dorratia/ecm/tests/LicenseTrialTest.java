/*
 * Feeds the licence code fake hardware answers through a temporary folder of DMI files and checks
 * which machines get a serial code. It then shows that every registration path refuses a key,
 * which leaves the program in trial with an order limit of 100. The system property set by
 * hardware() is cleared after each test.
 */
package com.dorratia.ecm.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.dorratia.base.dao.jpa.GenericDAO;
import com.dorratia.core.lang.UAException;
import com.dorratia.ecm.kittyhawk.AbstractCrudService;
import com.dorratia.ecm.kittyhawk.LicenseService;
import com.dorratia.ecm.kittyhawk.license.client.CurrentUserHolder;
import com.dorratia.ecm.kittyhawk.license.client.LicenseRegistrar;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.After;
import org.junit.Test;

/**
 * The machine id from the hardware answers (WMI stand-in reading the DMI files of the folder named by
 * com.dorratia.stubs.dmi), and the registration path refusing keys so that the program stays in its trial state.
 */
public class LicenseTrialTest {

	@After
	public void clearHardware() {
		System.clearProperty("com.dorratia.stubs.dmi");
	}

	/**
	 * Writes each name/value pair as a file of that name holding the value and a newline, in a
	 * fresh temporary folder. The arguments must come in pairs, or nameValues[i + 1] runs past the
	 * end of the array.
	 */
	private static void hardware(String... nameValues) throws Exception {
		File dmi = Files.createTempDirectory("dmi").toFile();
		for (int i = 0; i < nameValues.length; i += 2)
			Files.write(new File(dmi, nameValues[i]).toPath(), (nameValues[i + 1] + "\n").getBytes("UTF-8"));
		System.setProperty("com.dorratia.stubs.dmi", dmi.getPath());
	}

	/**
	 * Passes only when getSerialCode throws UAException; any other exception propagates and fails
	 * the test.
	 */
	private static void assertNoSerialCode() {
		try {
			LicenseService.getSerialCode();
			fail("serial code given");
		} catch (UAException expected) {
		}
	}

	@Test
	public void machineIdFromTheBaseBoardRefusedOnVirtualMachinesAndKeysRefused() throws Exception {
		// one method, refusals first: LicenseService keeps a computed id for 30 minutes
		hardware("bios_vendor", "SeaBIOS", "bios_version", "1.16.3", "board_serial", "VM-0001");
		assertNoSerialCode();
		hardware("bios_vendor", "American Megatrends Inc.", "bios_version", "F12", "board_serial", "None");
		// A board serial of "None" is refused, just like the first set of answers.
		assertNoSerialCode();
		hardware("bios_vendor", "American Megatrends Inc.", "bios_version", "F12", "board_serial", "MB-4711-X");
		// The serial code is the Base64 of the board serial's bytes, compared after trimming
		// surrounding whitespace.
		assertEquals(Base64.getEncoder().encodeToString("MB-4711-X".getBytes()), LicenseService.getSerialCode().trim());

		// with the machine id known, a key given to the registration path is refused
		try {
			LicenseRegistrar.register("ABCDE-FGHIJ-KLMNO-PQRST-UVWXY");
			fail("key accepted");
		} catch (UAException e) {
			assertEquals(true, e.getMessage().startsWith("授权服务器没有接受您的授权码"));
		}
		try {
			LicenseService.loadLicense("ABCDE-FGHIJ-KLMNO-PQRST-UVWXY".getBytes());
			fail("licence installed");
		} catch (Exception expected) {
		}
		try {
			CurrentUserHolder.getCurrentUser();
			fail("a licensed user");
		} catch (UAException expected) {
		}
		assertEquals(100, new TrialProbe().orderLimit());
	}

	/** a service of the program, to read its order limit */
	private static class TrialProbe extends AbstractCrudService<Object, Long, GenericDAO<Object, Long>> {
		/**
		 * Null is enough here: the probe only calls the inherited checkLoginStatus and never the
		 * DAO.
		 */
		@Override
		protected GenericDAO<Object, Long> getDao() {
			return null;
		}

		@Override
		public String getServiceId() {
			return "trialProbe";
		}

		int orderLimit() {
			return checkLoginStatus();
		}
	}
}
