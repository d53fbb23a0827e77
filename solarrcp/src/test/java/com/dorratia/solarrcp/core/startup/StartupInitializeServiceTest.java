/*
 * Tests StartupInitializeService with fake jobs that record every setUp and tearDown call in the
 * shared calls list, and that throw when told to. Each test hands the service jobs out of sequence
 * order and compares the recorded calls with the order it expects: setUp by ascending sequence
 * number, and tearDown in reverse over only the jobs whose setUp ran. JUnit 4 builds a new
 * instance for each test method, so each test starts with an empty calls list.
 */
package com.dorratia.solarrcp.core.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.dorratia.core.lang.UAException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class StartupInitializeServiceTest {
	private final List<String> calls = new ArrayList<String>();

	/**
	 * The seq value is used as the name suffix, the sequence number and the tag in both the
	 * recorded calls and the exception messages, so a message such as "setUp 50" shows which job
	 * failed. A job records its call before it throws, so a failing job still appears in calls.
	 */
	private IInitializeJob job(final int seq, final boolean failSetUp, final boolean failTearDown) {
		return new IInitializeJob() {
			public String getName() {
				return "job" + seq;
			}

			public int getSequenceNumber() {
				return seq;
			}

			public void setUp() throws UAException {
				calls.add("up" + seq);
				if (failSetUp) {
					throw new UAException("setUp " + seq);
				}
			}

			public void tearDown() throws UAException {
				calls.add("down" + seq);
				if (failTearDown) {
					throw new UAException("tearDown " + seq);
				}
			}
		};
	}

	@Test
	public void setUpRunsInSequenceOrderAndTearDownInReverse() throws UAException {
		StartupInitializeService service = new StartupInitializeService(
				Arrays.asList(job(80, false, false), job(10, false, false), job(50, false, false)));
		service.setUp();
		service.tearDown();
		// a second tearDown has nothing left to do
		service.tearDown();
		assertEquals(Arrays.asList("up10", "up50", "up80", "down80", "down50", "down10"), calls);
	}

	@Test
	public void failedSetUpStopsTheRestAndTearsDownWhatStarted() throws UAException {
		StartupInitializeService service = new StartupInitializeService(
				Arrays.asList(job(80, false, false), job(10, false, false), job(50, true, false)));
		try {
			service.setUp();
			fail();
		} catch (UAException e) {
			assertEquals("setUp 50", e.getMessage());
		}
		service.tearDown();
		// Job 50 fails before job 80 is reached in ascending order, so 80 is never set up and
		// never torn down. The failed job 50 is still expected to be torn down.
		assertEquals(Arrays.asList("up10", "up50", "down50", "down10"), calls);
	}

	@Test
	public void tearDownGoesOnAfterAFailureAndReportsTheFirst() throws UAException {
		StartupInitializeService service = new StartupInitializeService(
				Arrays.asList(job(10, false, true), job(50, false, true), job(80, false, false)));
		service.setUp();
		try {
			service.tearDown();
			fail();
		} catch (UAException e) {
			// Tear-down runs 80, then 50, then 10. Job 50 throws first, so its exception is the
			// one expected. Job 10 also throws, yet its call is still recorded.
			assertEquals("tearDown 50", e.getMessage());
		}
		assertEquals(Arrays.asList("up10", "up50", "up80", "down80", "down50", "down10"), calls);
	}
}
