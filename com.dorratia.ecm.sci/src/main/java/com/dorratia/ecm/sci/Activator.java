/*
 * OSGi bundle activator that keeps the running instance in a static field between start and stop,
 * so getDefault returns null before start and after stop.
 */
package com.dorratia.ecm.sci;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

public class Activator extends Plugin {

	
	public static final String PLUGIN_ID = "com.dorratia.ecm.sci";

	private static Activator instance;
	
	public void start(BundleContext context) throws Exception {
		super.start(context);
		instance = this;
	}

	public void stop(BundleContext context) throws Exception {
		instance = null;
		super.stop(context);
	}

	public static Activator getDefault(){
		return instance;
	}
	
}
