/*
 * Keeps the running plug-in instance in a static field that start sets and stop clears, so
 * getDefault returns null before start and after stop.
 */
package com.dorratia.reporting.templates.ui;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Plug-in of the template choice (preference page and toolbar). Its preference store is the
 * node "com.dorratia.reporting.templates.ui" that the express print commands read.
 */
public class Activator extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.dorratia.reporting.templates.ui";

	// The shared instance
	private static Activator plugin;

	public Activator() {
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Set after super.start, so getDefault returns the instance only once the base start has
		// completed.
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance.
	 */
	public static Activator getDefault() {
		return plugin;
	}
}
