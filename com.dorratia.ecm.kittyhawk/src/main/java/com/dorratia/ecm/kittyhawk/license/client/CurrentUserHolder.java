/*
 * Returns the installed licence as the current user. It turns both a failed licence load and a
 * missing licence into one UAException, so callers handle only the trial state.
 */
package com.dorratia.ecm.kittyhawk.license.client;

import com.dorratia.core.lang.UAException;
import com.dorratia.ecm.kittyhawk.LicenseService;
import com.dorratia.key.LicenseContent;

/**
 * 当前用户，即已安装的许可证的持有人。
 * 没有有效的许可证时程序处于试用状态，getCurrentUser() 抛出 UAException。
 */
public class CurrentUserHolder {

	/**
	 * @return 当前许可证的内容，getUid() 为用户标识
	 * @throws UAException 没有有效的许可证
	 */
	public static LicenseContent getCurrentUser() throws UAException {
		LicenseContent license = null;
		try {
			license = LicenseService.getLicenseContent();
		} catch (Exception e) {
			throw new UAException("没有有效的许可证", e);
		}
		// No licence installed is treated the same as an unreadable one.
		if (license == null) {
			throw new UAException("没有有效的许可证");
		}
		return license;
	}
}
