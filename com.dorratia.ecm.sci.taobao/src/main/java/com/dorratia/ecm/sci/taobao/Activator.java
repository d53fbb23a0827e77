/*
 * Eclipse plug-in activator that records the running instance in a static field on start and
 * clears it on stop, so getDefault returns null before start and after stop.
 */
package com.dorratia.ecm.sci.taobao;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class Activator extends AbstractUIPlugin {
    /**
     * The plug-in ID
     */
    public static final String PLUGIN_ID = "com.dorratia.ecm.sci.taobao";

    private static Activator defaultInstance;

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        defaultInstance = this;
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        defaultInstance = null;
        super.stop(context);
    }
    // end start() & stop()

    /**
     * @return The instance of this plugin.
     */
    public static Activator getDefault() {
        return defaultInstance;
    }
}
