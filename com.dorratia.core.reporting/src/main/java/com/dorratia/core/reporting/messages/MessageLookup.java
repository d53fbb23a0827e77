package com.dorratia.core.reporting.messages;

import com.dorratia.core.resource.AdvancedMessageManager;

import java.util.MissingResourceException;

/**
 * Utility class designed to help with fetching messages.
 */
public final class MessageLookup
{
	/**
	 * Static instance of message manager
	 */
	private static final AdvancedMessageManager MESSAGES;
	
	/**
	 * Loaded once, through this class's own loader, so the bundle is found on the classpath that
	 * loaded this class.
	 */
	static
	{
		MESSAGES = new AdvancedMessageManager(
				"com.dorratia.core.reporting.i18n.messages", //$NON-NLS-1$
				MessageLookup.class.getClassLoader());
	}
	
	/**
	 * Private constructor that does nothing.
	 */
	private MessageLookup()
	{
	}
	
	/**
	 * Return text message from message manager using specific key.
	 * 
	 * @param key the message key
	 * @return message, or the key enclosed in '!' if the key is missing
	 */
	public static String getMessage(String key)
	{
		try
		{
			return MESSAGES.getString(key);
		}
		catch(MissingResourceException e)
		{
			// A missing key yields the key wrapped in '!' instead of throwing; "Foo.label" becomes
			// "!Foo.label!" so labels still show.
			return new StringBuilder().append('!').append(key).append('!')
				.toString();
		}
	}
	
}
