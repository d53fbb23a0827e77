/*
 * Holds one instance of each registered DAO and one cached DaoFactory for the bundle. The first
 * getDao call builds the singleton. The singleton gets the factory from the OSGi IDBService, asks
 * it to build each implementation class, and stores each result under its interface. getGeneralDao
 * and the transaction and connection helpers skip the map and call the factory directly, so they
 * can run before any DAO is requested. Jobs call closeConnection in their cleanup after data work.
 */
package com.dorratia.ecm.kittyhawk.dao.manager;

import com.dorratia.base.dao.jpa.DaoFactory;
import com.dorratia.base.dao.jpa.GeneralDAO;
import com.dorratia.base.dao.jpa.GenericDAO;
import com.dorratia.base.dao.jpa.GenericDAOImpl;
import com.dorratia.ecm.kittyhawk.Activator;
import com.dorratia.ecm.kittyhawk.contact.core.dao.ContactsDao;
import com.dorratia.ecm.kittyhawk.contact.dao.ContactsDaoImpl;
import com.dorratia.ecm.kittyhawk.core.dao.OperationLogDAO;
import com.dorratia.ecm.kittyhawk.core.dao.impl.OperationLogDAOImpl;
import com.dorratia.ecm.kittyhawk.oms.core.dao.SalesOrderDao;
import com.dorratia.ecm.kittyhawk.oms.core.dao.SalesOrderFlagDao;
import com.dorratia.ecm.kittyhawk.oms.core.dao.SalesOrderLineDao;
import com.dorratia.ecm.kittyhawk.oms.core.dao.ShipperLocationDao;
import com.dorratia.ecm.kittyhawk.oms.core.dao.ShopDao;
import com.dorratia.ecm.kittyhawk.oms.core.dao.impl.SalesOrderDaoImpl;
import com.dorratia.ecm.kittyhawk.oms.core.dao.impl.SalesOrderFlagDaoImpl;
import com.dorratia.ecm.kittyhawk.oms.core.dao.impl.SalesOrderLineDaoImpl;
import com.dorratia.ecm.kittyhawk.oms.core.dao.impl.ShipperLocationDaoImpl;
import com.dorratia.ecm.kittyhawk.oms.core.dao.impl.ShopDaoImpl;
import com.dorratia.solarrcp.core.db.IDBService;

import java.util.HashMap;
import java.util.Map;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DaoManager {
	private static Logger log = LoggerFactory.getLogger(DaoManager.class);
	
	/**
	 * Static and shared with the static helpers. It stays null until an IDBService is found, so a
	 * failed lookup is tried again on the next call.
	 */
	private static DaoFactory daoFactory = null;
	
	/**
	 * Built by the first getDao call and kept for the life of the class.
	 */
	private static DaoManager instance = null;
	
	/**
	 * Keyed by DAO interface class. Each value is whatever the factory's initSpecificDao returned
	 * for the matching implementation class.
	 */
	private Map<Class<?>, Object> daoMap = null;
	
	private DaoManager() {
		// 初始化Dao列表
		initDaos();
	}
	
	private void initDaos() {
		// This must run before the registerDao calls, because registerDao reads the static
		// daoFactory field directly. If a helper such as beginTransaction already ran, this
		// returns the factory that is already cached.
		daoFactory = getDaoFactory();
		daoMap = new HashMap<Class<?>, Object>();
		
		// To add a DAO, add a line here with its interface and implementation. getDao returns null
		// for any interface not listed, and registering an interface twice keeps only the later
		// instance, because HashMap.put replaces it.
		registerDao(OperationLogDAO.class, OperationLogDAOImpl.class);
		registerDao(ShopDao.class, ShopDaoImpl.class);
		registerDao(ShipperLocationDao.class, ShipperLocationDaoImpl.class);
		registerDao(SalesOrderDao.class, SalesOrderDaoImpl.class);
		registerDao(SalesOrderLineDao.class, SalesOrderLineDaoImpl.class);
		registerDao(SalesOrderFlagDao.class, SalesOrderFlagDaoImpl.class);
		registerDao(ContactsDao.class, ContactsDaoImpl.class);
		
	}
	
	private static DaoManager getInstance() {
		if (instance == null) {
			instance = new DaoManager();
		}
		return instance;
	}
	
	@SuppressWarnings("rawtypes")
	public static <I extends GenericDAO> Object getDao(Class<I> daoClass) {
		// Looks up the exact interface class passed in. Callers cast the Object result; for
		// example, OperationLogServiceImpl casts it to OperationLogDAO.
		return getInstance().daoMap.get(daoClass);
	}
	
	public static GeneralDAO getGeneralDao() {
		return getDaoFactory().getGeneralDao();
	}
	
	/**
	 * The transaction and connection helpers all act on the one factory cached by getDaoFactory.
	 */
	public static void beginTransaction() {
		getDaoFactory().beginTransaction();
	}

	public static void commitTransaction() {
		getDaoFactory().commitTransaction();
	}

	public static void closeConnection() {
		getDaoFactory().closeConnection();
	}


	private static DaoFactory getDaoFactory() {
		if (daoFactory != null) {
			return daoFactory;
		} else {
			// Uses the bundle context of this plugin's Activator to find the IDBService in the
			// OSGi service registry.
			BundleContext context = Activator.getDefault().getBundle().getBundleContext();
			ServiceReference sr = context.getServiceReference(IDBService.class.getName());
			if (sr == null) {
				log.error("DaoManager.getDaoFactory(...): Unable to get service for IDBService!");
				// Returns null without caching anything, so the next call looks up the service
				// again.
				return null;
			}
			IDBService dbService = (IDBService) context.getService(sr);
			daoFactory = dbService.getDaoFactory();
			return daoFactory;
		}
	}
	
	@SuppressWarnings("rawtypes")
	private <I extends GenericDAO, T extends GenericDAOImpl>
			void registerDao(Class<I> daoClass, Class<T> implClass) {
		// initSpecificDao receives the implementation class, not the interface. The instance it
		// returns is what getDao later hands out.
		Object dao = daoFactory.initSpecificDao(implClass);
		daoMap.put(daoClass, dao); 
	}
	
}
