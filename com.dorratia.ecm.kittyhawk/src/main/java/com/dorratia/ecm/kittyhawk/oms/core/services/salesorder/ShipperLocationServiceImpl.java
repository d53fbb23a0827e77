/*
 * Manages shipper locations through ShipperLocationDao. It answers whether a location is still
 * referenced by handing the count to the shop service it finds in the registry, so isInUse depends
 * on ShopService being registered.
 */
package com.dorratia.ecm.kittyhawk.oms.core.services.salesorder;

import com.dorratia.ecm.kittyhawk.AbstractCrudService;
import com.dorratia.ecm.kittyhawk.dao.manager.DaoManager;
import com.dorratia.ecm.kittyhawk.model.shipment.ShipperLocation;
import com.dorratia.ecm.kittyhawk.oms.core.dao.ShipperLocationDao;
import com.dorratia.ecm.kittyhawk.oms.core.services.ShopService;
import com.dorratia.ecm.kittyhawk.oms.core.services.ShipperLocationService;
import com.dorratia.solarrcp.core.service.BizServiceRegistry;

public class ShipperLocationServiceImpl extends AbstractCrudService<ShipperLocation, Integer, ShipperLocationDao>
		implements ShipperLocationService {

	public String getServiceId() {
		return "com.dorratia.ecm.oms.ShipperLocationService";
	}

	@Override
	protected ShipperLocationDao getDao() {
		return (ShipperLocationDao) DaoManager.getDao(ShipperLocationDao.class);
	}

	@Override
	public boolean isInUse(ShipperLocation sl) {
		// A location counts as in use when at least one shop refers to it. ShopService is fetched
		// by its registry id.
		ShopService service = (ShopService) (BizServiceRegistry.get("com.dorratia.ecm.oms.ShopService"));
		// Any positive count, for example 2 shops, gives true. Only zero gives false.
		if (service.countByShipperLocation(sl) > 0) {
			return true;
		}
		return false;
	}

}
