/*
 * Singleton that records a product upgrade in the product's Eclipse preferences: the previous
 * version, the new version and the upgrade time, written to the backing store immediately.
 */
package com.dorratia.solarrcp.core.env;

import com.dorratia.solarrcp.core.utils.RcpEnvUtil;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.prefs.BackingStoreException;

/**
 * 产品在本机的记录, 保存在产品的偏好设置中.
 */
public class ProductPrefs {
	public static final String KEY_PREVIOUS_VERSION = "product.previousVersion";
	public static final String KEY_VERSION = "product.version";
	public static final String KEY_UPGRADED_TIME = "product.upgradedTime";

	/**
	 * Created eagerly when the class loads; the instance holds no state, because every call
	 * fetches the preferences again.
	 */
	private static final ProductPrefs instance = new ProductPrefs();

	private ProductPrefs() {
	}

	public static ProductPrefs getInstance() {
		return instance;
	}

	/** 记录产品从 oldVersion 升级到了 newVersion */
	public void productUpgraded(String oldVersion, String newVersion) throws BackingStoreException {
		IEclipsePreferences prefs = RcpEnvUtil.getProductPreferences();
		// OSGi Preferences.put throws NullPointerException for a null value, so both version
		// strings must be non-null.
		prefs.put(KEY_PREVIOUS_VERSION, oldVersion);
		prefs.put(KEY_VERSION, newVersion);
		// The time is stored in milliseconds since the epoch.
		prefs.putLong(KEY_UPGRADED_TIME, System.currentTimeMillis());
		// flush persists the three keys at once; a store failure surfaces as
		// BackingStoreException.
		prefs.flush();
	}
}
