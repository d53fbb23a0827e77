/*
 * Bundle activator of the SolarRCP core plug-in: on start it keeps itself as the shared instance
 * and registers a new StartupInitializeService as an OSGi service under the
 * IStartupInitializeService interface name; on stop it drops the instance.
 */
package com.dorratia.solarrcp.core;

import com.dorratia.solarrcp.core.startup.IStartupInitializeService;
import com.dorratia.solarrcp.core.startup.StartupInitializeService;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * SolarRCP core 插件: 启动时注册 IStartupInitializeService 服务.
 */
public class Activator extends AbstractUIPlugin {
	public static final String PLUGIN_ID = "com.dorratia.solarrcp.core";

	/**
	 * Set in start and cleared in stop, so getDefault returns null while the bundle is not active.
	 */
	private static Activator plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
		// The registration is not stored; OSGi unregisters a bundle's services when the bundle
		// stops.
		context.registerService(IStartupInitializeService.class.getName(), new StartupInitializeService(), null);
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static Activator getDefault() {
		return plugin;
	}
}
