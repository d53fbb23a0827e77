/*
 * Plugin activator for this UI bundle: start records the running instance in a static field and
 * logs a banner of JVM and OS details, and stop clears that field before the bundle shuts down.
 * getDefault therefore returns the instance only between a completed start and the next stop, and
 * other classes rely on it to reach the bundle and its context. getImageDescriptor resolves image
 * paths relative to this bundle, identified by PLUGIN_ID.
 */
package com.dorratia.ecm;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * Core plugin activator class
 * 
 */
public class Activator extends AbstractUIPlugin {

	/**
	 * One logger shared by every instance; both the constructor and logApplicationStart write to
	 * it.
	 */
	private static Logger logger = LoggerFactory.getLogger(Activator.class);

	// The plug-in ID
	public static final String PLUGIN_ID = "com.dorratia.ecm";

	// The shared instance
	private static Activator plugin;

	/**
	 * The constructor
	 */
	public Activator() {
		// The level check skips building the message string when debug output is off.
		if (logger.isDebugEnabled()) {
			logger.debug("Activator starting...: " + Activator.class.getName());
		}
	}

	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Assigned only after super.start returns, so getDefault yields null while the bundle is
		// still starting; Application.getStartupInitializeService reads the bundle through it.
		plugin = this;

		// The banner is written once per bundle start, after the shared instance is set.
		logApplicationStart();
	}

	public void stop(BundleContext context) throws Exception {
		// Cleared before the superclass stops, so any code calling getDefault during shutdown sees
		// null rather than a stopping instance.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 * 
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}

	/**
	 * Returns an image descriptor for the image file at the given plug-in
	 * relative path
	 * 
	 * @param path
	 *            the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		// The path is resolved against the bundle whose ID is PLUGIN_ID, so that constant must
		// match this bundle's symbolic name for images to be found.
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}

	/**
	 * Only the first line is at debug level; the rest is at info level, so the banner shows in
	 * normal logs.
	 */
	private void logApplicationStart() {
		logger.debug("Activator.logApplicationStart(): Activated Core plug-in.");
		logger.info("Activator.logApplicationStart(): ");
		logger.info("Activator.logApplicationStart(): ======================================================================");
		logger.info("Activator.logApplicationStart(): Launching UA ECM application...");
		logger.info("Activator.logApplicationStart(): ======================================================================");
		// maxMemory is in bytes, and dividing by 1048576 (1024 * 1024) gives whole megabytes with
		// truncation, e.g. 536870912 bytes prints as 512 MB.
		logger.info("Activator.logApplicationStart(): Max. JVM size:     " + (Runtime.getRuntime().maxMemory() / 1048576) + " MB");
		logger.info("Activator.logApplicationStart(): java.version:      " + System.getProperty("java.version"));
		logger.info("Activator.logApplicationStart(): java.home:         " + System.getProperty("java.home"));
		logger.info("Activator.logApplicationStart(): java.class.path:   " + System.getProperty("java.class.path"));
		logger.info("Activator.logApplicationStart(): java.library.path: " + System.getProperty("java.library.path"));
		logger.info("Activator.logApplicationStart(): java.io.tmpdir:    " + System.getProperty("java.io.tmpdir"));
		logger.info("Activator.logApplicationStart(): os.name:           " + System.getProperty("os.name"));
		logger.info("Activator.logApplicationStart(): os.version:        " + System.getProperty("os.version"));
		logger.info("Activator.logApplicationStart(): os.arch:           " + System.getProperty("os.arch"));
		logger.info("Activator.logApplicationStart(): user.home:         " + System.getProperty("user.home"));
		logger.info("Activator.logApplicationStart(): user.dir:          " + System.getProperty("user.dir"));
		logger.info("Activator.logApplicationStart(): ======================================================================");
		logger.info("Activator.logApplicationStart(): ");
	}
}
