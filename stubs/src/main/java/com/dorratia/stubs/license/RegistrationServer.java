/*
 * Stand-in for the maker's licence (registration) server, which cannot be reached: it would take a
 * machine's software identification code and an authorisation code and send back a licence. The
 * stand-in refuses every request.
 */
package com.dorratia.stubs.license;

import java.io.IOException;

public class RegistrationServer {

	/**
	 * @return the licence for the machine
	 * @throws IOException always: the server refuses the authorisation code
	 */
	public static byte[] requestLicense(String serialCode, String authCode) throws IOException {
		throw new IOException("The licence server refused the authorisation code");
	}
}
