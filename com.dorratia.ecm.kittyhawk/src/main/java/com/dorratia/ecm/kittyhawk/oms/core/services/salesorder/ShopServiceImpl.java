/*
 * Manages shop records through the inherited CRUD service and adds three concerns on top: the
 * default flag, login passwords kept in Equinox secure preferences instead of on the entity's row,
 * and Eclipse Jobs that sync orders for each shop. Reads fill in the stored password after
 * loading. Add and update save it after persisting, because its key is built from the shop's id.
 * Deletes cancel the shop's jobs, release its connector (keyed by the id as a string) and remove
 * the stored password.
 */
package com.dorratia.ecm.kittyhawk.oms.core.services.salesorder;

import com.dorratia.base.search.Search;
import com.dorratia.base.search.SearchResult;
import com.dorratia.core.string.StringUtil;
import com.dorratia.ecm.kittyhawk.AbstractCrudService;
import com.dorratia.ecm.kittyhawk.ConnectorManager;
import com.dorratia.ecm.kittyhawk.LicenseService;
import com.dorratia.ecm.kittyhawk.dao.manager.DaoManager;
import com.dorratia.ecm.kittyhawk.model.shipment.ShipperLocation;
import com.dorratia.ecm.kittyhawk.model.trade.Shop;
import com.dorratia.ecm.kittyhawk.oms.core.dao.ShopDao;
import com.dorratia.ecm.kittyhawk.oms.core.services.SalesOrderService;
import com.dorratia.ecm.kittyhawk.oms.core.services.ShopService;
import com.dorratia.ecm.kittyhawk.oms.job.SalesOrderSyncJob;
import com.dorratia.ecm.kittyhawk.oms.job.UnpaidOrderSyncJob;
import com.dorratia.solarrcp.core.service.BizServiceRegistry;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.StorageException;

public class ShopServiceImpl extends AbstractCrudService<Shop, Integer, ShopDao> implements ShopService {

	public String getServiceId() {
		return "com.dorratia.ecm.oms.ShopService";
	}

	@Override
	protected ShopDao getDao() {
		return (ShopDao) DaoManager.getDao(ShopDao.class);
	}

	@Override
	public Shop add(Shop entity, boolean beginTrans) {
		// The pre-add event fires before the transaction begins, so listeners are notified even if
		// the add later rolls back.
		firePreAddEntitiesEvent(entity);
		if (beginTrans) {
			beginTransaction();
		}
		Shop result;
		try {
			// A new default shop clears the flag on every existing shop, and those updates share
			// the add's transaction, so they roll back with it.
			if (entity.getIsDefault()) {
				List<Shop> all = getAllEntities();
				for (Shop s : all) {
					if (s.getIsDefault()) {
						s.setIsDefault(false);
					}
				}
				super.doUpdate(all);
			}
			// Only a location with a valid id is merged, and the entity then holds the instance
			// returned by merge.
			ShipperLocation sl = entity.getShipperAddress();
			if (sl != null && sl.validId()) {
				entity.setShipperAddress(DaoManager.getGeneralDao().merge(sl));
			}
			result = super.doAdd(entity);
		} catch (RuntimeException e) {
			if (beginTrans) {
				rollbackTransaction();
			}
			throw e;
		}
		if (beginTrans) {
			commitTransaction();
		}
		// The password is saved after the add, since getPasswordKey throws on a shop whose id is
		// still null.
		if (!StringUtil.isEmptyOrNull(entity.getLoginPwd())) {
			savePassword(entity);
		}
		firePostAddEntitiesEvent(result);
		return result;
	}

	@Override
	public List<Shop> setDefault(Shop shop) {
		firePreUpdateEntitiesEvent(null);
		beginTransaction();
		List<Shop> all = getAllEntities();
		for (Shop s : all) {
			// Shops are matched by equals. If none matches, every shop ends up with the default
			// flag cleared.
			if (s.equals(shop)) {
				s.setIsDefault(true);
			} else {
				if (s.getIsDefault()) {
					s.setIsDefault(false);
				}
			}
		}
		Shop[] array;
		try {
			// Every shop is written back, not only the ones whose flag changed.
			array = super.doUpdate(all);
		} catch (RuntimeException e) {
			rollbackTransaction();
			throw e;
		}
		commitTransaction();
		// Arrays.asList gives a fixed-size list backed by the array, so callers cannot add or
		// remove entries.
		List<Shop> list = Arrays.asList(array);
		firePostUpdateEntitiesEvent(list);
		return list;
	}

	@Override
	public int countByShipperLocation(ShipperLocation sl) {
		return getDao().countByShipperLocation(sl);
	}

	@Override
	public boolean canDelete(Shop shop) {
		if (shop == null) {
			throw new IllegalArgumentException("Shop can not be null.");
		}
		SalesOrderService soService = (SalesOrderService) (BizServiceRegistry.get("com.dorratia.ecm.oms.SalesOrderService"));
		// Any order counted for the shop blocks deletion.
		if (soService.countOrders(shop) > 0) {
			return false;
		}
		return true;
	}

	@Override
	public Shop findById(int id) {
		Shop s = getDao().find(id);
		if (s != null) {
			loadPassword(s);
		}
		return s;
	}

	@Override
	public List<Shop> getShops() {
		List<Shop> shops = getDao().findShops(true);
		for (Shop s : shops) {
			if (s != null) {
				loadPassword(s);
			}
		}
		return shops;
	}

	@Override
	public List<Shop> getOnlineShops() {
		// Removes entries in place from the list returned by getShops, so that list must be
		// mutable.
		List<Shop> activeShops = getShops();
		Iterator<Shop> it = activeShops.iterator();
		while (it.hasNext()) {
			Shop s = it.next();
			// Assumes every shop returned by getShops has a non-null shop type.
			if (!s.getShopType().isOnlineShop()) {
				it.remove();
			}
		}
		return activeShops;
	}

	@Override
	public List<Shop> executeQuery(Search search) {
		List<Shop> result = super.executeQuery(search);
		for (Shop s : result) {
			if (s != null) {
				loadPassword(s);
			}
		}
		return result;
	}

	@Override
	public SearchResult<Shop> executeQueryAndCount(Search search) {
		SearchResult<Shop> sr = super.executeQueryAndCount(search);
		// Passwords are loaded only when the total count is positive. Both branches return the
		// same result object.
		if (sr.getTotalCount() > 0) {
			List<Shop> shops = sr.getResult();
			for (Shop s : shops) {
				if (s != null) {
					loadPassword(s);
				}
			}
			return sr;
		}
		return sr;
	}

	@Override
	public List<Shop> getAllEntities() {
		List<Shop> list = super.getAllEntities();
		for (Shop s : list) {
			if (s != null) {
				loadPassword(s);
			}
		}
		return list;
	}

	@Override
	public boolean delete(Shop entity, boolean beginTrans) {
		// Jobs and the connector are released before the database delete. The password is removed
		// afterwards, whatever the returned flag.
		cancelJobs(entity);
		ConnectorManager.getInstance().releaseConnector(String.valueOf(entity.getId()));
		boolean deleted = super.delete(entity, beginTrans);
		removePassword(entity);
		return deleted;
	}

	@Override
	public void delete(Collection<Shop> entities, boolean beginTrans) {
		// Here passwords are removed before super.delete, so if that delete throws, the stored
		// passwords are already gone.
		for (Shop s : entities) {
			cancelJobs(s);
			ConnectorManager.getInstance().releaseConnector(String.valueOf(s.getId()));
			removePassword(s);
		}
		super.delete(entities, beginTrans);
	}

	@Override
	public Shop update(Shop shop, boolean beginTrans) {
		Shop result = super.update(shop, beginTrans);
		// Runs on every update; an empty or null password removes the stored one.
		savePassword(shop);
		return result;
	}

	@Override
	public void disableShop(Shop shop) {
		cancelJobs(shop);
		shop.setIsActive(false);
		update(shop);
	}

	@Override
	public void notifyUpdated(Shop shop) {
		firePostUpdateEntitiesEvent(shop);
	}

	@Override
	public void setLastDownloadTime(Shop shop, Date date) {
		// Unlike update, this writes only through doUpdate and fires no entity events.
		beginTransaction();
		shop.setLastTimeSalesOrderDownloaded(date);
		try {
			doUpdate(shop);
		} catch (RuntimeException e) {
			rollbackTransaction();
			throw e;
		}
		commitTransaction();
	}

	/**
	 * 同步任务是否存在
	 */
	@Override
	public boolean hasJobs(Shop shop) {
		// The job manager returns jobs whose belongsTo accepts this shop as their family.
		Job[] jobs = Job.getJobManager().find(shop);

		if ((jobs != null) && (jobs.length > 0)) {
			return true;
		}
		return false;
	}

	@Override
	public void scheduleJobs(Shop shop) {
		// Each sync job type is created only when no job of that type exists, so repeated calls do
		// not duplicate jobs. Each new job's first run is delayed by its own interval.
		Job[] jobs = Job.getJobManager().find(shop);
		boolean hasNewOrderJob = false;
		boolean hasUnpaidOrderJob = false;
		if ((jobs != null) && (jobs.length > 0)) {
			for (Job j : jobs) {
				if ((j instanceof SalesOrderSyncJob)) {
					hasNewOrderJob = true;
				} else if ((j instanceof UnpaidOrderSyncJob)) {
					hasUnpaidOrderJob = true;
				}
			}
		}
		if (!hasNewOrderJob) {
			//新订单监控同步任务
			String name = String.valueOf(shop.getName()) + " -- 新订单监控任务";
			SalesOrderSyncJob job = new SalesOrderSyncJob(name, shop.getId());
			job.schedule(job.getSyncInterval());
		}
		if (!hasUnpaidOrderJob) {
			//未付款订单同步任务
			String name = String.valueOf(shop.getName()) + " -- 未付款订单监控任务";
			UnpaidOrderSyncJob job = new UnpaidOrderSyncJob(name, shop.getId());
			job.schedule(job.getUnpaidOrderSyncInterval());
		}
	}

	@Override
	public void cancelJobs(Shop shop) {
		// Cancels every job in the shop's family, including both sync job types.
		Job.getJobManager().cancel(shop);
	}

	private void savePassword(Shop shop) {
		String password = shop.getLoginPwd();
		String pwdKey;
		if (StringUtil.isEmptyOrNull(password)) {
			removePassword(shop);
		} else {
			ISecurePreferences root = LicenseService.getSecurePreferences("shop");
			try {
				pwdKey = getPasswordKey(shop);
				// The value is stored encrypted and flushed to disk. A StorageException is printed
				// and swallowed, a flush IOException is ignored, and an IllegalStateException is
				// rethrown wrapped.
				root.put(pwdKey, password, true);
				root.flush();
			} catch (StorageException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				throw new RuntimeException(e);
			} catch (IOException e) {

			}
		}
	}

	private boolean loadPassword(Shop shop) {
		boolean result = false;
		// Returns true only when a password is stored. When none is stored, the shop keeps its
		// current value. Storage errors are swallowed and give false, but a shop without an id
		// still throws from getPasswordKey.
		ISecurePreferences root = LicenseService.getSecurePreferences("shop");
		try {
			String password = root.get(getPasswordKey(shop), null);
			if (password != null) {
				shop.setLoginPwd(password);
				result = true;
			}

		} catch (StorageException e) {

		} catch (IllegalStateException e) {
		}
		return result;
	}

	private void removePassword(Shop shop) {
		ISecurePreferences root = LicenseService.getSecurePreferences("shop");
		try {
			root.remove(getPasswordKey(shop));
			// The removal is flushed right away, and failures are ignored.
			root.flush();
		} catch (IllegalStateException e) {

		} catch (IOException e) {

		}
	}

	private String getPasswordKey(Shop shop) {
		if (shop.getId() == null) {
			throw new IllegalArgumentException("Shop object should be managed entity.");
		}
		// For example, a shop with id 42 uses the key "ShopPwd42".
		return "ShopPwd" + shop.getId();
	}

}
