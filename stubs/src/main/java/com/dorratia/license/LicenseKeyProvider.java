/*
 * Stand-in for com.dorratia.license.LicenseKeyProvider of the maker's licence library, which no
 * registry serves: it would give the key that opens a stored licence. The maker's keys cannot be
 * had, so it holds only the name it is given.
 */
package com.dorratia.license;

public class LicenseKeyProvider {
	private final String keyName;

	public LicenseKeyProvider(String keyName) {
		this.keyName = keyName;
	}
}
