package com.dorratia.core.event;

import java.util.EventListener;
import java.util.EventObject;

/**
 * 应用事件的监听者.
 */
public interface IApplicationListener extends EventListener {

	/**
	 * 收到一个应用事件.
	 */
	void onApplicationEvent(EventObject event);
}
