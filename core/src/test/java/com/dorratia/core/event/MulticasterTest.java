/*
 * Tests the event multicaster: each listener is notified once even when added twice, a throwing
 * listener does not stop later ones, removal works, and a listener may remove itself during
 * notification.
 */
package com.dorratia.core.event;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import org.junit.Test;

public class MulticasterTest {

	@Test
	public void eventsReachEveryListenerOnce() {
		final List<String> got = new ArrayList<String>();
		IApplicationEventMulticaster caster = new SimpleApplicationEventMulticaster();
		IApplicationListener first = e -> got.add("1:" + e.getSource());
		IApplicationListener failing = e -> {
			got.add("2:" + e.getSource());
			throw new IllegalStateException("view disposed");
		};
		IApplicationListener third = e -> got.add("3:" + e.getSource());
		caster.addApplicationListener(first);
		// Adding the same listener twice still produces a single "1:" entry in the expected list
		// below.
		caster.addApplicationListener(first);
		caster.addApplicationListener(failing);
		caster.addApplicationListener(third);
		try {
			// All three listeners run before the failing listener's IllegalStateException reaches
			// the caller.
			caster.multicastEvent(new EventObject("SECOND_APP_INSTANCE"));
			fail();
		} catch (IllegalStateException expected) {
		}
		assertEquals(List.of("1:SECOND_APP_INSTANCE", "2:SECOND_APP_INSTANCE", "3:SECOND_APP_INSTANCE"), got);

		got.clear();
		caster.removeApplicationListener(failing);
		// After both removals only third remains, so a single "3:x" is expected.
		caster.removeApplicationListener(first);
		caster.multicastEvent(new EventObject("x"));
		assertEquals(List.of("3:x"), got);
	}

	@Test
	public void listenerMayUnregisterWhileNotified() {
		final List<Object> got = new ArrayList<Object>();
		final IApplicationEventMulticaster caster = new SimpleApplicationEventMulticaster();
		caster.addApplicationListener(new IApplicationListener() {
			public void onApplicationEvent(EventObject e) {
				got.add(e.getSource());
				// The listener removes itself while being notified. Event "b" must then reach
				// nobody, and this call must not break the ongoing dispatch.
				caster.removeApplicationListener(this);
			}
		});
		caster.multicastEvent(new EventObject("a"));
		caster.multicastEvent(new EventObject("b"));
		assertEquals(List.of("a"), got);
	}
}
