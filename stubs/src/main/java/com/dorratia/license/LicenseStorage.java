/*
 * Stand-in for com.dorratia.license.LicenseStorage of the maker's licence library, which no
 * registry serves: where the installed licence is kept, in the product's preferences under the
 * product key. The key provider's key cannot be had (see LicenseKeyProvider), so it is not kept.
 */
package com.dorratia.license;

import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

public class LicenseStorage {
	private final String productKey;
	private final Preferences preferences;
	private final LicenseValidator validator;

	public LicenseStorage(String productKey, Preferences preferences, LicenseValidator validator, LicenseKeyProvider keyProvider) {
		this.productKey = productKey;
		this.preferences = preferences;
		this.validator = validator;
	}

	LicenseValidator getValidator() {
		return validator;
	}

	/* the stored licence, null when none is stored */
	byte[] load() {
		return preferences == null ? null : preferences.getByteArray(productKey, null);
	}

	void store(byte[] licence) throws BackingStoreException {
		preferences.putByteArray(productKey, licence);
		preferences.flush();
	}
}
