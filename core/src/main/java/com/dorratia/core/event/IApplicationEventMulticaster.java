/*
 * Contract for registering IApplicationListener instances and delivering an EventObject to each of
 * them.
 */
package com.dorratia.core.event;

import java.util.EventObject;

/**
 * 把应用事件分发给登记的所有监听者.
 */
public interface IApplicationEventMulticaster {

	void addApplicationListener(IApplicationListener listener);

	void removeApplicationListener(IApplicationListener listener);

	/**
	 * 把事件交给每个监听者.
	 */
	void multicastEvent(EventObject event);
}
