/*
 * A Status subclass that also carries a popup title, possibly null, which MessagePopupUtil shows
 * as an empty string.
 */
package com.dorratia.solarrcp.core.ui.notifier.message;

import org.eclipse.core.runtime.Status;

/**
 * 带标题的状态, 由 MessagePopupUtil 弹出显示.
 */
public class MessageStatus extends Status {
	private final String title;

	public MessageStatus(int severity, String pluginId, String title, String message) {
		super(severity, pluginId, message);
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
}
