/*
 * Keeps two process-wide static maps keyed by service ID: one from ID to service, one from ID to
 * that service's listeners. A listener list is created on the first listener registration for an
 * ID, so listeners can wait for a service that is registered later. The service side reads the
 * lists through the package-private getServiceListeners when it fires events.
 */
package com.dorratia.solarrcp.core.service;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 业务服务注册表: 按服务ID登记和查找服务, 以及服务的监听者. 监听者可在服务登记之前登记.
 */
public final class BizServiceRegistry {
	/**
	 * ConcurrentHashMap rejects null keys, so registering a service whose getServiceId() returns
	 * null, or calling get(null), throws NullPointerException.
	 */
	private static final Map<String, IBizService<?>> services = new ConcurrentHashMap<String, IBizService<?>>();

	private static final Map<String, List<IBizServiceListener>> listeners = new ConcurrentHashMap<String, List<IBizServiceListener>>();

	private BizServiceRegistry() {
	}

	/** 以 getServiceId() 登记服务, 同ID的旧服务被替换 */
	public static void register(IBizService<?> service) {
		services.put(service.getServiceId(), service);
	}

	/** 按ID查找服务, 未登记时为 null */
	public static Object get(String serviceId) {
		// Returns Object, so callers cast to the concrete service type, as the test does.
		return services.get(serviceId);
	}

	public static void registerServiceListener(String serviceId, IBizServiceListener listener) {
		// computeIfAbsent creates the list at most once per ID. CopyOnWriteArrayList lets events
		// be delivered from an iteration snapshot while listeners are added or removed. The
		// contains check, by equals, keeps one entry per listener.
		List<IBizServiceListener> list = listeners.computeIfAbsent(serviceId,
				k -> new CopyOnWriteArrayList<IBizServiceListener>());
		if (!list.contains(listener)) {
			list.add(listener);
		}
	}

	public static void unRegisterServiceListener(String serviceId, IBizServiceListener listener) {
		List<IBizServiceListener> list = listeners.get(serviceId);
		if (list != null) {
			list.remove(listener);
		}
	}

	static List<IBizServiceListener> getServiceListeners(String serviceId) {
		List<IBizServiceListener> list = listeners.get(serviceId);
		// Returns the live list, not a copy, or an immutable empty list when nobody ever
		// registered for that ID. An ID whose listeners all unregistered keeps an empty list in
		// the map.
		return list == null ? List.of() : list;
	}
}
