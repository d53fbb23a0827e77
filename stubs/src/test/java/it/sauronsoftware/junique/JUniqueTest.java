package it.sauronsoftware.junique;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class JUniqueTest {
	@Test
	public void secondHolderIsRefusedAndItsMessageReachesTheFirst() throws Exception {
		String id = "test.junique." + System.nanoTime();
		File dir = new File(System.getProperty("user.home"), ".junique");
		new File(dir, id + ".lock").deleteOnExit();
		new File(dir, id + ".port").deleteOnExit();
		final List<String> received = new ArrayList<String>();
		assertNull(JUnique.sendMessage(id, "nobody listens"));

		JUnique.acquireLock(id, message -> {
			received.add(message);
			return "ok:" + message;
		});
		try {
			JUnique.acquireLock(id, message -> null);
			fail("second holder got the lock");
		} catch (AlreadyLockedException e) {
			assertEquals(id, e.getID());
		}
		assertEquals("ok:SECOND_APP_INSTANCE", JUnique.sendMessage(id, "SECOND_APP_INSTANCE"));
		assertEquals("[SECOND_APP_INSTANCE]", received.toString());
	}
}
