/*
 * Implements the flag service over SalesOrderFlagDao, which DaoManager supplies on every getDao
 * call. Lookups go through the DAO or a Search query. The icon methods resolve a system flag's
 * icon path through ImageManager, either as an Image or as an ImageDescriptor.
 */
package com.dorratia.ecm.kittyhawk.oms.core.services.salesorder;

import com.dorratia.base.search.Search;
import com.dorratia.ecm.kittyhawk.AbstractCrudService;
import com.dorratia.ecm.kittyhawk.dao.manager.DaoManager;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrderFlag;
import com.dorratia.ecm.kittyhawk.oms.core.dao.SalesOrderFlagDao;
import com.dorratia.ecm.kittyhawk.oms.core.services.SalesOrderFlagService;
import com.dorratia.ecm.kittyhawk.ui.icons.ImageManager;

import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

public class SalesOrderFlagServiceImpl extends AbstractCrudService<SalesOrderFlag, Integer, SalesOrderFlagDao>
		implements SalesOrderFlagService {

	/**
	 * Registry id. OrderFlagColumn looks the service up by this exact string, so the two must stay
	 * identical.
	 */
	public String getServiceId() {
		return "com.dorratia.ecm.oms.SalesOrderFlagService";
	}

	@Override
	protected SalesOrderFlagDao getDao() {
		return (SalesOrderFlagDao) DaoManager.getDao(SalesOrderFlagDao.class);
	}

	@Override
	public SalesOrderFlag findFlag(Integer id) {
		return getDao().find(id);
	}

	@Override
	public SalesOrderFlag getDefaultFlag() {
		// Returns the first flag marked as default, or null when none is. If several flags are
		// marked default, the query order decides which one is returned.
		Search search = new Search();
		search.addFilterEqual("isDefault", true);
		List<SalesOrderFlag> allFlags = executeQuery(search);
		if (allFlags.size() > 0) {
			return allFlags.get(0);
		}
		return null;
	}

	/**
	 * Only system flags get an icon; any other flag yields null. The flag itself must not be null.
	 */
	@Override
	public Image getFlagImage(SalesOrderFlag flag) {
		String iconPath = flag.getIconPath();
		if (flag.getIsSystem()) {
			return ImageManager.getSmallIcon(iconPath);
		}
		return null;
	}

	@Override
	public ImageDescriptor getIcon(SalesOrderFlag flag) {
		// Same system-only rule as getFlagImage, but it returns a descriptor, so any Image created
		// from it belongs to the caller to dispose.
		String iconPath = flag.getIconPath();
		if (flag.getIsSystem()) {
			return ImageManager.getSmallIconDescriptor(iconPath);
		}
		return null;
	}

}
