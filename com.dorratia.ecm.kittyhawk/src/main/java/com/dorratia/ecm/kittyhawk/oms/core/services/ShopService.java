/*
 * Declares shop handling beyond plain CRUD: keeping a single default shop, checking whether a shop
 * can be deleted and whether a shipper address is still used, listing all or only online shops,
 * and recording the last download time. It also controls each shop's background order monitor
 * jobs. scheduleJobs, hasJobs and cancelJobs act on the same set of jobs per shop, and disableShop
 * cancels them before deactivating the shop.
 */
package com.dorratia.ecm.kittyhawk.oms.core.services;

import com.dorratia.ecm.kittyhawk.model.shipment.ShipperLocation;
import com.dorratia.ecm.kittyhawk.model.trade.Shop;
import com.dorratia.solarrcp.core.service.IBizService;

import java.util.Date;
import java.util.List;

/**
 * Shops and their background order monitors. Registered as "com.dorratia.ecm.oms.ShopService".
 */
public interface ShopService extends IBizService<Shop> {

	/**
	 * Makes the given shop the only default one.
	 */
	public List<Shop> setDefault(Shop shop);

	/**
	 * Number of shops that refer to the given shipper location. ShipperLocationServiceImpl uses it
	 * to decide isInUse.
	 */
	public int countByShipperLocation(ShipperLocation sl);

	/**
	 * False when the shop still has orders.
	 */
	public boolean canDelete(Shop shop);

	public Shop findById(int id);

	public List<Shop> getShops();

	public List<Shop> getOnlineShops();

	/**
	 * Cancels the shop's monitors and marks it inactive.
	 */
	public void disableShop(Shop shop);

	/**
	 * Tells listeners that the shop changed (e.g. its shipper address was edited elsewhere).
	 */
	public void notifyUpdated(Shop shop);

	public void setLastDownloadTime(Shop shop, Date date);

	/**
	 * Whether an order monitor job of this shop exists.
	 */
	public boolean hasJobs(Shop shop);

	public void scheduleJobs(Shop shop);

	public void cancelJobs(Shop shop);
}
