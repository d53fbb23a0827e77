/*
 * Holds one shared preference key constant, assembled from a character array.
 */
package com.dorratia.ecm.kittyhawk.ui.preferences;

public class PreferenceKeys {
	
	public static final String key = new String(new char[] {
			'l', 'i', 'c', 'K', 'e', 'y'
		});

}
