/*
 * OSGi activator that keeps a static reference to the running plug-in, set only after the
 * superclass has started and cleared before it stops.
 */
package com.dorratia.reporting.templates;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

public class Activator extends Plugin {

	  // The plug-in ID
    public static final String PLUGIN_ID = "com.dorratia.reporting.templates";
	  // The shared instance
    private static Activator instance;
	
    public Activator() { }

    @Override
    public void start(BundleContext context) throws Exception {
      super.start(context);
        // Assigned only after super.start returns, so a start that throws leaves getDefault
        // returning null.
        instance = this;
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        instance = null;
        super.stop(context);
    }

    /**
     * Returns the shared instance.
     */
    public static Activator getDefault() {
        return instance;
    }

}
