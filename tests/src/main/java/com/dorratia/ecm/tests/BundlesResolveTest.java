/*
 * Fails if any bundle in the running framework is still INSTALLED, the state of a bundle that
 * never resolved, and names those bundles in the failure.
 */
package com.dorratia.ecm.tests;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/** Every bundle of the program and of the platform it starts resolves. */
public class BundlesResolveTest {

	@Test
	public void everyBundleResolves() {
		List<String> unresolved = new ArrayList<>();
		for (Bundle b : FrameworkUtil.getBundle(getClass()).getBundleContext().getBundles())
			if (b.getState() == Bundle.INSTALLED)
				unresolved.add(b.getSymbolicName());
		// Comparing with an empty list puts the unresolved names into the failure message.
		assertEquals("unresolved bundles", new ArrayList<String>(), unresolved);
	}
}
