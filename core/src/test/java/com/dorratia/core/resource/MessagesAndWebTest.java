/*
 * Tests message lookup by bundle base name through a class loader, plus the Base64 and e-mail
 * helpers.
 */
package com.dorratia.core.resource;

import static org.junit.Assert.*;

import java.util.MissingResourceException;

import org.junit.Test;

import com.dorratia.core.web.utils.MailUtil;
import com.dorratia.core.web.utils.TextUtil;

public class MessagesAndWebTest {

	@Test
	public void messagesByBaseName() {
		AdvancedMessageManager mm = new AdvancedMessageManager("com.dorratia.core.resource.test_messages",
				getClass().getClassLoader());
		assertEquals("退出", mm.getString("App.Action.quit"));
		try {
			// An unknown key throws MissingResourceException rather than returning a placeholder.
			mm.getString("nope");
			fail();
		} catch (MissingResourceException expected) {
		}
		// A bundle that does not exist is accepted at construction and only fails on lookup.
		AdvancedMessageManager absent = new AdvancedMessageManager("no.such.messages", getClass().getClassLoader());
		try {
			absent.getString("App.Action.quit");
			fail();
		} catch (MissingResourceException expected) {
		}
	}

	@Test
	public void base64AndMail() throws Exception {
		// Seven bytes leave one byte over after two full groups of three, hence the two '=' pad
		// characters.
		assertEquals("QUJDLTEyMw==", TextUtil.encodeBytesBase64String("ABC-123".getBytes("US-ASCII")));
		assertEquals("", TextUtil.encodeBytesBase64String(new byte[0]));
		assertTrue(MailUtil.verifyEmail("zhang.san+shop@mail.example.com.cn"));
		assertFalse(MailUtil.verifyEmail("zhang@localhost"));
		// A doubled '@' cannot match, because the local part does not allow '@'.
		assertFalse(MailUtil.verifyEmail("zhang@@a.com"));
		assertFalse(MailUtil.verifyEmail("a b@c.com"));
		assertFalse(MailUtil.verifyEmail(null));
	}
}
