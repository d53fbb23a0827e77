/*
 * Checks ChinaPhoneUtils.isMobile against sample numbers that must pass or fail, and requires null
 * to throw rather than return false.
 */
package com.dorratia.core.contacts.phone;

import static org.junit.Assert.*;

import org.junit.Test;

public class ChinaPhoneUtilsTest {

	@Test
	public void mobileNumbers() {
		for (String yes : new String[] { "13308214567", "18508214567", "15708214567" }) {
			assertTrue(yes, ChinaPhoneUtils.isMobile(yes));
		}
		for (String no : new String[] { "157082145671", "1570821456", "157.8214567", "14708214567", "0571-8821456" }) {
			assertFalse(no, ChinaPhoneUtils.isMobile(no));
		}
		// fail() is only reached if isMobile(null) returns instead of throwing
		// IllegalArgumentException.
		try {
			ChinaPhoneUtils.isMobile(null);
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}
}
