/*
 * Event whose source is a string ID; the two shared constants name the messages passed between
 * application instances. Equality compares the source strings ignoring case, so new
 * AppStartEvent("second_app_instance") equals SECOND_APP_INSTANCE.
 */
package com.dorratia.ecm.events;

import com.dorratia.core.string.StringUtil;

import java.util.EventObject;

/**
 * Simple EventObject which wraps an event ID.
 */
public class AppStartEvent extends EventObject {
  private static final long serialVersionUID = 6466728200792379587L;

  public static final AppStartEvent PARSE_CLIPBOARD_HTML = new AppStartEvent(
      "PARSE_CLIPBOARD_HTML");
  public static final AppStartEvent SECOND_APP_INSTANCE = new AppStartEvent(
      "SECOND_APP_INSTANCE");

  public AppStartEvent(Object source) {
    super(source);
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj == null) {
      return false;
    }

    if (!(obj instanceof AppStartEvent)) {
      return false;
    }

    // Both casts assume the sources are Strings, as they are for the constants and for events
    // built from received messages.
    String s1 = (String) getSource();
    String s2 = (String) ((EventObject) obj).getSource();

    return StringUtil.equalsIgnoreCase(s1, s2);
  }
}
