/*
 * Keeps one connector per caller-chosen key and hands it out to one holder at a time. Connectors
 * are created lazily through the ISciConnectorService taken from the OSGi registry.
 * acquireConnector marks a connector occupied. releaseConnector tears it down and forgets the key,
 * so the next acquire for that key builds a new one. The service lookup is cached until dispose,
 * and HTML extractors are created through the same service for one shop type.
 */
package com.dorratia.ecm.kittyhawk;

import com.dorratia.core.lang.UAException;
import com.dorratia.ecm.kittyhawk.model.trade.ShopType;
import com.dorratia.ecm.sci.connector.ISciConnector;
import com.dorratia.ecm.sci.connector.ISciHtmlExtractor;
import com.dorratia.ecm.sci.connector.SciHtmlExtractorType;
import com.dorratia.ecm.sci.services.ISciConnectorService;

import java.util.HashMap;
import java.util.Map;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Connector Manager
 */
public final class ConnectorManager {

  private static Logger logger = LoggerFactory.getLogger(ConnectorManager.class);

  /**
   * Lazily created singleton; the Activator fetches it in start.
   */
  private static ConnectorManager instance = null;
  /**
   * Connectors are keyed by the caller's key, not by type id, so two keys with the same typeId get
   * separate connectors.
   */
  private Map<String, ISciConnector> connectors = null;
  private ISciConnectorService connectorService = null;

  private ConnectorManager() {
    connectors = new HashMap<String, ISciConnector>();
  }

  public static ConnectorManager getInstance() {
    if (instance == null) {
      instance = new ConnectorManager();
    }
    return instance;
  }

  /**
   * An occupied connector gives null, not an exception, so callers must check for null. For
   * example, acquire("a", t) creates and occupies a connector; a second acquire("a", t) returns
   * null until releaseConnector("a") runs.
   */
  public synchronized ISciConnector acquireConnector(String key, String typeId) throws UAException {
    ISciConnector connector = connectors.get(key);
    if (connector == null) {
      connector = getConnectorService().createConnector(typeId);
      connectors.put(key, connector);
      connector.setOccupied();
    } else if (connector.isOccupied()) {
      connector = null;
    } else {
      connector.setOccupied();
    }
    return connector;
  }

  /**
   * The connector is torn down and removed rather than returned for reuse; an unknown key is
   * ignored.
   */
  public synchronized void releaseConnector(String key) {
    ISciConnector connector = connectors.get(key);
    if (connector != null) {
      connector.tearDown();
      connectors.remove(key);
    }
  }
  
  public synchronized ISciHtmlExtractor createHtmlExtractor(ShopType shopType) throws UAException {
    // Only this one ShopType constant is supported; any other type raises a UAException whose
    // message includes the type's description.
    if (ShopType.TAOBAO.equals(shopType)) {
      return getConnectorService().createHtmlExtractor(SciHtmlExtractorType.TAOBAO);
    }
    throw new UAException("目前还不支持从网页提取" + shopType.getDesc() + "的订单");
  }

  /**
   * 释放所有对象
   */
  public void dispose() {
    if (connectors != null) {
      connectors.clear();
      connectors = null;
    }
    // Dropping the cached service makes the next getConnectorService call look it up again from
    // the bundle context.
    connectorService = null;
  }

  private ISciConnectorService getConnectorService() {
    // When nothing is cached, the lookup goes through Activator.getDefault(), so it needs the
    // plug-in to be started.
    if (connectorService != null) {
      return connectorService;
    }
    BundleContext bundleContext = Activator.getDefault().getBundle().getBundleContext();
    ServiceReference serviceReference = bundleContext.getServiceReference(ISciConnectorService.class.getName());
    if (serviceReference == null) {
      logger.error("Unable to get Connector Service!");
    }
    connectorService = (ISciConnectorService) bundleContext.getService(serviceReference);
    return connectorService;
  }

}
