/*
 * Stand-in for com.dorratia.key.LicenseContent of the maker's licence library, which no registry
 * serves: what a verified licence says about its holder. The stand-in library verifies no licence,
 * so it makes none. Only the members the program reads.
 */
package com.dorratia.key;

public class LicenseContent {
	private final String uid;
	private final String info;
	private final String email;

	/* made by the library from a verified licence only */
	protected LicenseContent(String uid, String info, String email) {
		this.uid = uid;
		this.info = info;
		this.email = email;
	}

	public String getUid() {
		return uid;
	}

	/** the holder's properties, comma-separated (name, phone, shopurl) */
	public String getInfo() {
		return info;
	}

	public String getEmail() {
		return email;
	}
}
