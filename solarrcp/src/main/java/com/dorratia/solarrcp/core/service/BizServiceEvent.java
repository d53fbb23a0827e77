/*
 * Event sent by business services to their listeners: the source is the service ID, the type says
 * which add, update or delete phase (1-6) or which custom event, and the entity list is never null
 * because setEntity normalizes whatever it receives.
 */
package com.dorratia.solarrcp.core.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EventObject;

/**
 * 业务服务事件. 事件源为服务ID; 类型 1-6 为增删改前后事件, 其他(如 501)为服务自定义事件.
 */
public class BizServiceEvent extends EventObject {
	private static final long serialVersionUID = 2305187396024870553L;

	public static final int PRE_ADD = 1;
	public static final int POST_ADD = 2;
	public static final int PRE_UPDATE = 3;
	public static final int POST_UPDATE = 4;
	public static final int PRE_DELETE = 5;
	public static final int POST_DELETE = 6;

	private final int eventType;

	/**
	 * Starts empty, so getEntities is non-null even if setEntity is never called.
	 */
	private Collection<Object> entities = Collections.emptyList();

	public BizServiceEvent(String serviceId, int eventType) {
		super(serviceId);
		this.eventType = eventType;
	}

	public String getServiceId() {
		// The source is always the String passed to the constructor, so the cast holds.
		return (String) getSource();
	}

	public int getEventType() {
		return eventType;
	}

	/** 事件涉及的实体, 不会为 null */
	public Collection<Object> getEntities() {
		return entities;
	}

	/** 设置事件实体: 集合或数组展开为其元素, null 为空, 其他为单个实体 */
	public void setEntity(Object entity) {
		if (entity == null) {
			entities = Collections.emptyList();
		} else if (entity instanceof Collection) {
			// Copying means later changes to the caller's collection do not show in the event.
			entities = new ArrayList<Object>((Collection<?>) entity);
		} else if (entity instanceof Object[]) {
			// Entity arrays, such as the results of doAdd, are expanded. A primitive array is not
			// an Object[], so it ends up as a single entity.
			entities = new ArrayList<Object>(Arrays.asList((Object[]) entity));
		} else {
			// singletonList is immutable; the ArrayList copies above are not.
			entities = Collections.singletonList(entity);
		}
	}
}
