/*
 * Starts the launch script as a child process with its own home and user.home. It polls xdotool
 * once a second until a window whose name contains ", v" appears, and dismisses the wizard. A
 * second copy must exit with 0 within 60 seconds while the first stays alive; the test then drives
 * File > Exit with keystrokes. Afterwards it checks the exit code, the log, the database file and
 * the order of the setUp and tearDown log lines. The first process is always killed in finally.
 */
package com.dorratia.ecm.tests.harness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The product as the README starts it (product/launch.sh) reaches its main window under the test's X display, a second
 * start ends at once, and File > Exit ends the first process cleanly, after the start-up jobs were set up in order and torn down in reverse.
 */
public class ProductStartIT {

	@Test
	public void startsToItsWindowAndExits() throws Exception {
		File home = Files.createTempDirectory("ecm-start").toFile();
		File log = new File(home, "console.log");
		ProcessBuilder pb = new ProcessBuilder("bash", System.getProperty("ecm.launch"));
		pb.environment().put("ECM_HOME", home.getAbsolutePath());
		pb.environment().put("ECM_JAVA_OPTS", "-Duser.home=" + home); // its own single-instance lock
		pb.redirectErrorStream(true).redirectOutput(log);
		Process p = pb.start();
		try {
			String window = null;
			// Allows up to 120 one-second polls; run yields null until a window matches.
			for (int i = 0; i < 120 && window == null; i++) {
				Thread.sleep(1000);
				window = run("xdotool", "search", "--name", ", v");
			}
			assertNotNull("no main window; log:\n" + read(log), window);
			// the first start offers the shop wizard (its title begins 欢迎使用): cancel it
			for (int i = 0; i < 30 && run("xdotool", "search", "--name", "欢迎") == null; i++)
				Thread.sleep(1000);
			run("xdotool", "key", "Escape");
			// a second start hands its message to the first instance and ends
			Process second = pb.redirectOutput(new File(home, "second.log")).start();
			assertTrue("second start still running", second.waitFor(60, TimeUnit.SECONDS));
			assertEquals(0, second.exitValue());
			assertTrue(p.isAlive());
			Thread.sleep(1000);
			// The search can print several window ids, one per line; the first one is focused.
			run("xdotool", "windowfocus", "--sync", window.split("\n")[0]);
			run("xdotool", "key", "alt+f"); // File > Exit, the menu's last item
			Thread.sleep(1000);
			run("xdotool", "key", "Up", "Return");
			assertTrue("still running after File > Exit; log:\n" + read(log), p.waitFor(60, TimeUnit.SECONDS));
			assertEquals(read(log), 0, p.exitValue());
			String out = read(log);
			assertFalse(out, out.contains("Could not resolve module"));
			assertTrue("database created; log:\n" + out, new File(home, "data/uaecm.h2.db").isFile());
			StringBuilder order = new StringBuilder();
			// Collects the seq numbers in log order; three matching lines with seq 10, 50 and 80
			// give "10 50 80 " before the trim.
			Matcher m = Pattern.compile("setUp initialize job: .*\\(seq (\\d+)\\)").matcher(out);
			while (m.find())
				order.append(m.group(1)).append(' ');
			assertEquals(out, "10 50 80", order.toString().trim());
			// The Kittyhawk job must be torn down after the JPA job, the reverse of their set-up
			// order.
			assertTrue(out, out.indexOf("tearDown initialize job: ECM Kittyhawk") > out.indexOf("tearDown initialize job: ECM JPA"));
		} finally {
			p.destroyForcibly();
		}
	}

	private static String run(String... cmd) throws Exception {
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		// All output is read before waitFor, so the child cannot block on a full pipe.
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
		// A non-zero exit or empty output both count as no result, which is how a search that
		// matches nothing reads.
		return p.waitFor() == 0 && !out.isEmpty() ? out : null;
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}
}
