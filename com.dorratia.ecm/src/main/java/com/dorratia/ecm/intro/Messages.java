/*
 * Static holder for the localized menu labels, loaded from the messages bundle through one
 * AdvancedMessageManager. Each public constant is filled by getString once, when the class is
 * first used.
 */
package com.dorratia.ecm.intro;

import com.dorratia.core.resource.AdvancedMessageManager;

import java.util.MissingResourceException;

/**
 * 所有快捷菜单条的配置信息文件
 * 
 */
class Messages {
  /** 国际化消息的文件名 */
  private static final String BUNDLE_NAME = "com.dorratia.ecm.intro.messages"; //$NON-NLS-1$

  /**
   * Must be declared before the label constants: static initializers run in source order, so a
   * later declaration would still be null when getString runs.
   */
  private static final AdvancedMessageManager MSG_MANAGER = new AdvancedMessageManager(
      BUNDLE_NAME, Messages.class.getClassLoader());

  private Messages() {
    // Do not instantiate
  }

  /**
   * Every label below is resolved once, at class initialization, so a locale change after that is
   * not reflected.
   */
  public static String APP_ACTION_ABOUT = getString("App.Action.about");
  public static String APP_ACTION_QUIT = getString("App.Action.quit");
  public static String APP_ACTION_INTRO = getString("App.Action.intro");
  public static String APP_ACTION_PREFERENCE = getString("App.Action.preference");

  public static String APP_ACTION_SWITCH_PERSPECTIVE = getString("App.Action.switchPerspective");
  public static String APP_ACTION_SAVE_PERSPECTIVE = getString("App.Action.savePerspective");
  public static String APP_ACTION_RESET_PERSPECTIVE = getString("App.Action.resetPerspective");
  public static String APP_ACTION_CLOSE_PERSPECTIVE = getString("App.Action.closePerspective");
  public static String APP_ACTION_CLOSE_ALL_PERSPECTIVE = getString("App.Action.closeAllPerspective");

  public static String APP_ACTION_MENU_FILE = getString("App.Action.Menu.file");
  public static String APP_ACTION_MENU_HELP = getString("App.Action.Menu.help");
  public static String APP_ACTION_MENU_TOOL = getString("App.Action.Menu.tool");

  /**
   * Retrieves an internationalized string based on the specified key.
   * 
   * @param key
   *          the key for the desired string
   * @return the string for the given key
   */
  public static String getString(String key) {
    // Only MissingResourceException is caught; any other failure from the manager propagates and
    // stops the class from initializing.
    try {
      return MSG_MANAGER.getString(key);
    } catch (MissingResourceException e) {
      // A missing key yields the key between exclamation marks, e.g. "!App.Action.quit!", so
      // absent labels show up in the UI instead of failing.
      return new StringBuilder().append('!').append(key).append('!').toString();
    }
  }
}
