/*
 * Looks up localized strings for express printing in the expressprint messages bundle, loaded
 * through this class's own class loader.
 */
package com.dorratia.ecm.kittyhawk.order.i18n;

import com.dorratia.core.resource.AdvancedMessageManager;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;

public class Messages {
    private static final AdvancedMessageManager messageManager
            = new AdvancedMessageManager("com.dorratia.ecm.kittyhawk.expressprint.i18n.messages", Messages.class.getClassLoader());
    private static final MessageFormat messageFormat = new MessageFormat("", Locale.getDefault());

    private Messages() {
    }

    /**
     * A missing key does not throw. It comes back wrapped in exclamation marks, so the key Title
     * yields !Title!, and absent entries stay visible in the text.
     */
    public static String getMessage(String msgKey) {
        try {
            return messageManager.getString(msgKey);
        } catch (MissingResourceException e) {
            return '!' + msgKey + '!';
        }
    }
}
