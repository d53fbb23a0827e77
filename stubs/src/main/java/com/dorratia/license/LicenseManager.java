/*
 * Stand-in for com.dorratia.license.LicenseManager of the maker's licence library, which no
 * registry serves. It never grants: verify finds no valid licence, install refuses every key (see
 * LicenseValidator) and stores nothing.
 */
package com.dorratia.license;

import com.dorratia.key.LicenseContent;

public class LicenseManager {
	private final LicenseStorage storage;

	public LicenseManager(LicenseStorage storage) {
		this.storage = storage;
	}

	/**
	 * @return the installed licence
	 * @throws Exception when no valid licence is installed
	 */
	public LicenseContent verify() throws Exception {
		byte[] installed = storage.load();
		if (installed == null)
			throw new Exception("No licence is installed");
		return storage.getValidator().validate(installed);
	}

	/**
	 * Installs the licence after validating it.
	 * @throws Exception when the licence is refused
	 */
	public LicenseContent install(byte[] licence) throws Exception {
		LicenseContent content = storage.getValidator().validate(licence);
		storage.store(licence);
		return content;
	}
}
