/*
 * Resolves OMS message keys from a resource bundle and holds three fixed texts that the sync jobs
 * use for the order-limit notice.
 */
package com.dorratia.ecm.kittyhawk.oms.messages;

import com.dorratia.core.resource.AdvancedMessageManager;
import com.dorratia.ecm.kittyhawk.util.codec.EncodedStringDecoder;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;

public class Messages
{
  /**
   * Keys are resolved against the com.dorratia.ecm.kittyhawk.oms.i18n.messages bundle, loaded with
   * this class's class loader.
   */
  private final static AdvancedMessageManager messageManager = new AdvancedMessageManager("com.dorratia.ecm.kittyhawk.oms.i18n.messages", Messages.class.getClassLoader());

  /**
   * Only static members are used, so instances are blocked.
   */
  private Messages()
  {}

  private static final MessageFormat messageFormat = new MessageFormat("", Locale.getDefault());

  /**
   * Never throws for a missing key: it returns the key between exclamation marks, so
   * FailToCreateConnector becomes !FailToCreateConnector!, and callers that append exception text
   * still get a readable popup.
   */
  public static String getMessage(String key)
  {
    try
    {
      return messageManager.getString(key);
    } catch (MissingResourceException msgex)
    {
      return new StringBuilder().append('!').append(key).append('!').toString();
    }
  }

  /**
   * Built once at class initialisation by decoding the long arrays. The title goes into the limit
   * dialog, while the heading and message are joined for the limit warning popup.
   */
  public static final String limitReachedTitle = new EncodedStringDecoder(new long[] { 3064793345002557324L, 4156602810228966712L, 448432694810159401L }).toString();
  public static final String limitReachedHeading = new EncodedStringDecoder(new long[] { 5434005651537601279L, 2013779149442175341L, 4281611355887156749L, 1520035200372855461L }).toString();
  public static final String limitReachedMessage = new EncodedStringDecoder(new long[] { 8360296234953996247L, -766926009294116897L, -3189289464715051211L, -773514790204855947L, 1522210966485989781L, 8202924239849213371L, -8573047913444796653L, -5042098632689360862L, -1420675623647282368L, -2611749386669463598L, 2747395086397189790L }).toString();
}
