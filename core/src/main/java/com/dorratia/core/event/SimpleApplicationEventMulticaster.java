/*
 * Keeps listeners in a CopyOnWriteArrayList; multicastEvent iterates the snapshot taken when its
 * loop starts.
 */
package com.dorratia.core.event;

import java.util.EventObject;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 在发布事件的线程里依登记顺序通知监听者. 同一监听者只登记一次; 通知期间可以增删监听者.
 * 一个监听者抛出的异常不影响其后的监听者, 全部通知后再抛给发布者.
 */
public class SimpleApplicationEventMulticaster implements IApplicationEventMulticaster {
	/**
	 * Copy-on-write: a listener added during a multicast does not get that event, and a removed
	 * one still does.
	 */
	private final CopyOnWriteArrayList<IApplicationListener> listeners = new CopyOnWriteArrayList<IApplicationListener>();

	public SimpleApplicationEventMulticaster() {
	}

	@Override
	public void addApplicationListener(IApplicationListener listener) {
		// null is ignored; addIfAbsent compares with equals, so an equal listener is not added
		// twice.
		if (listener != null) {
			listeners.addIfAbsent(listener);
		}
	}

	@Override
	public void removeApplicationListener(IApplicationListener listener) {
		listeners.remove(listener);
	}

	@Override
	public void multicastEvent(EventObject event) {
		RuntimeException failure = null;
		for (IApplicationListener listener : listeners) {
			try {
				listener.onApplicationEvent(event);
			} catch (RuntimeException e) {
				// The first failure is thrown after the loop, and later ones are attached as
				// suppressed; Errors are not caught and stop the loop at once.
				if (failure == null) {
					failure = e;
				} else {
					failure.addSuppressed(e);
				}
			}
		}
		if (failure != null) {
			throw failure;
		}
	}
}
