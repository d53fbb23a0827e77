/*
 * Startup job, reporting sequence number 10, that sets one system property from two encoded
 * constants and then registers the plug-in's log, shop, shipper-location, sales-order, contact,
 * order-line and order-flag business services in BizServiceRegistry. setUp sets the property
 * before any registration. tearDown does nothing, so the property and the registrations stay for
 * the life of the process.
 */
package com.dorratia.ecm.kittyhawk;

import com.dorratia.core.lang.UAException;
import com.dorratia.ecm.kittyhawk.util.codec.EncodedStringDecoder;
import com.dorratia.ecm.kittyhawk.core.services.impl.OperationLogServiceImpl;
import com.dorratia.ecm.kittyhawk.oms.core.services.salesorder.SalesOrderLineServiceImpl;
import com.dorratia.ecm.kittyhawk.oms.core.services.salesorder.SalesOrderFlagServiceImpl;
import com.dorratia.ecm.kittyhawk.oms.core.services.salesorder.ShopServiceImpl;
import com.dorratia.ecm.kittyhawk.oms.core.services.salesorder.ShipperLocationServiceImpl;
import com.dorratia.ecm.kittyhawk.oms.core.services.salesorder.SalesOrderService;
import com.dorratia.ecm.kittyhawk.shop.order.services.impl.ContactsServiceImpl;
import com.dorratia.solarrcp.core.service.BizServiceRegistry;
import com.dorratia.solarrcp.core.startup.IInitializeJob;

public class InitializeJob implements IInitializeJob {
  /**
   * Both key and value are built once at class load by EncodedStringDecoder from fixed long
   * arrays.
   */
  private static final String propertyKey = new EncodedStringDecoder(new long[] { -8743252308405024675L, 3146383863793306691L, -6687942221163194920L }).toString();
  private static final String propertyValue = new EncodedStringDecoder(new long[] { 7276525794131265048L, 3930872931971718411L, 1259789761171882163L }).toString();

  public String getName() {
    return "ECM Kittyhawk Initialization";
  }

  public int getSequenceNumber() {
    return 10;
  }

  public void setUp() throws UAException {
    // Set first, so it is already in place when the service constructors in registerServices run.
    System.setProperty(propertyKey, propertyValue);
    
    registerServices();
  }

  public void tearDown() throws UAException {
  }

  /**
   * Each service is a fresh instance built here and registered in the order listed.
   */
  private void registerServices() {
    BizServiceRegistry.register(new OperationLogServiceImpl());
    BizServiceRegistry.register(new ShopServiceImpl());
    BizServiceRegistry.register(new ShipperLocationServiceImpl());
    BizServiceRegistry.register(new SalesOrderService());
    BizServiceRegistry.register(new ContactsServiceImpl());
    BizServiceRegistry.register(new SalesOrderLineServiceImpl());
    BizServiceRegistry.register(new SalesOrderFlagServiceImpl());
  }
}
