/*
 * Startup job that publishes the connector service in OSGi. setUp registers the
 * ExtensionConnectorService singleton under the ISciConnectorService interface name, using the
 * bundle context reached through Activator, and tearDown withdraws that registration. setUp needs
 * Activator.start to have run first, because getDefault returns null before then.
 */
package com.dorratia.ecm.sci;

import com.dorratia.core.lang.UAException;
import com.dorratia.ecm.sci.services.ISciConnectorService;
import com.dorratia.ecm.sci.services.provider.ExtensionConnectorService;
import com.dorratia.solarrcp.core.startup.IInitializeJob;

import org.osgi.framework.ServiceRegistration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 启动引导
 *
 */
public class PluginInitializer implements IInitializeJob {

	private static Logger logger = LoggerFactory
			.getLogger(PluginInitializer.class);

	private ServiceRegistration registration = null;
	
	@Override
	public String getName() {
		return "ECM Shopping Cart Interface Service Startup ...";
	}

	@Override
	public int getSequenceNumber() {
		return 80;
	}

	@Override
	public void setUp() throws UAException {
		logger.debug("ECM Shopping Cart Interface Service Startup ...: Starting ...");
		registration = Activator
				.getDefault()
				.getBundle()
				.getBundleContext()
				.registerService(ISciConnectorService.class.getName(), ExtensionConnectorService.getInstance(), null);
	}

	@Override
	public void tearDown() throws UAException {
		logger.debug("ECM Shopping Cart Interface Service Startup ...: Tearing Down...");
		// The null check and the reset to null make tearDown harmless when setUp never ran or when
		// tearDown is called twice.
		if (registration != null) {
			registration.unregister();
			registration = null;
		}
	}

}
