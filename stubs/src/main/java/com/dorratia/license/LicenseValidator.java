/*
 * Stand-in for com.dorratia.license.LicenseValidator of the maker's licence library, which no
 * registry serves: it would check a licence's signature for the product. The maker's validation
 * cannot be had, so no licence passes it: validate refuses every one.
 */
package com.dorratia.license;

import com.dorratia.key.LicenseContent;

public class LicenseValidator {
	private final String subject;

	public LicenseValidator(Class<?> owner, String validatorClassKey, String subject, String validatorKey, Object context) {
		this.subject = subject;
	}

	/**
	 * @throws Exception always: the licence is not valid for this product
	 */
	LicenseContent validate(byte[] licence) throws Exception {
		if (licence == null || licence.length == 0)
			throw new Exception("Empty licence for " + subject);
		throw new Exception("The licence is not valid for " + subject);
	}
}
