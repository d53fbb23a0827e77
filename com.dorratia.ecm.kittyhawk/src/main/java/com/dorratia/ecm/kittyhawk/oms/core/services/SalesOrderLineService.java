package com.dorratia.ecm.kittyhawk.oms.core.services;

import com.dorratia.ecm.kittyhawk.model.trade.SalesOrderLine;
import com.dorratia.solarrcp.core.service.IBizService;

/**
 * Order lines. Registered as "com.dorratia.ecm.oms.SalesOrderLineService".
 */
public interface SalesOrderLineService extends IBizService<SalesOrderLine> {
}
