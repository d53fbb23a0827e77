package com.dorratia.ecm.kittyhawk.oms.core.services;

import com.dorratia.ecm.kittyhawk.model.shipment.ShipperLocation;
import com.dorratia.solarrcp.core.service.IBizService;

/**
 * Shipper addresses. Registered as "com.dorratia.ecm.oms.ShipperLocationService".
 */
public interface ShipperLocationService extends IBizService<ShipperLocation> {

	/**
	 * Whether a shop still uses the address.
	 */
	public boolean isInUse(ShipperLocation sl);
}
