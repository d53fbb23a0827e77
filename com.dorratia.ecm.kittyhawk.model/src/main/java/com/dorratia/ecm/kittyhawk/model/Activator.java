/*
 * Keeps the running bundle instance in a static field from start to stop, so getDefault returns
 * null before start and after stop.
 */
package com.dorratia.ecm.kittyhawk.model;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the model bundle; its class loader finds META-INF/persistence.xml and the
 * entities.
 */
public class Activator extends Plugin {

	// The shared instance
	private static Activator instance;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		instance = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		instance = null;
		super.stop(context);
	}

	public static Activator getDefault() {
		return instance;
	}
}
