/*
 * Manages the plug-in life cycle. start records the shared instance, creates an event multicaster,
 * takes the ConnectorManager singleton and starts the license check. stop undoes these steps in
 * reverse order. Other classes reach the plug-in through getDefault, which is null outside that
 * window. The DAO factory is looked up in the OSGi service registry on every call and is not
 * cached.
 */
package com.dorratia.ecm.kittyhawk;

import com.dorratia.base.dao.jpa.DaoFactory;
import com.dorratia.core.event.IApplicationEventMulticaster;
import com.dorratia.core.event.SimpleApplicationEventMulticaster;
import com.dorratia.ecm.kittyhawk.ui.icons.ImageManager;
import com.dorratia.solarrcp.core.db.IDBService;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin {
  private static Logger logger = LoggerFactory.getLogger(Activator.class);
  public static final String PLUGIN_ID = "com.dorratia.ecm.kittyhawk"; //$NON-NLS-1$

  // The shared instance
  private static Activator instance;

  private IApplicationEventMulticaster eventMulticaster;
  private ConnectorManager connectorManager;

  public Activator() {
  }

  @Override
  public void start(BundleContext context) throws Exception {
    super.start(context);
    // The instance is set before LicenseService.start, which calls Activator.getDefault() while it
    // builds its license validator.
    instance = this;

    this.eventMulticaster = new SimpleApplicationEventMulticaster();
    this.connectorManager = ConnectorManager.getInstance();
    
    LicenseService.start();
  }

  @Override
  public void stop(BundleContext context) throws Exception {
    // The periodic license job is cancelled first, then connectors and images are released, and
    // the shared instance is cleared before super.stop.
    LicenseService.stop();
    
    connectorManager.dispose();
    connectorManager = null;
    
    ImageManager.dispose();

    instance = null;
    super.stop(context);
  }

  public static Activator getDefault() {
    return Activator.instance;
  }

  public static ImageDescriptor getImageDescriptor(String path) {
    return imageDescriptorFromPlugin(PLUGIN_ID, path);
  }

  public IApplicationEventMulticaster getEventMulticaster() {
    return eventMulticaster;
  }

  public DaoFactory getDaoFactory() {
    BundleContext bundleContext = getBundle().getBundleContext();
    // There is no caching here: each call asks the bundle context for the current IDBService
    // reference and returns that service's DAO factory.
    ServiceReference serviceReference = bundleContext.getServiceReference(IDBService.class.getName());
    if (serviceReference == null) {
      logger.error("Activator.getDaoFactory(...): Unable to get service for IDBService!");
    }
    IDBService service = (IDBService) bundleContext.getService(serviceReference);
    return service.getDaoFactory();
  }

}
