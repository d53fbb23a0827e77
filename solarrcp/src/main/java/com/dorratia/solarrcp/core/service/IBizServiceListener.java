/*
 * Callbacks a service fires around its add, update and delete operations, as a pre and post pair
 * for each kind. onCustomEvent receives events a service fires itself, such as through fireEvent
 * in the test.
 */
package com.dorratia.solarrcp.core.service;

/**
 * 业务服务的监听者, 通过 BizServiceRegistry.registerServiceListener 按服务ID登记.
 */
public interface IBizServiceListener {
	void preAddEntities(BizServiceEvent event);

	void postAddEntities(BizServiceEvent event);

	void preUpdateEntities(BizServiceEvent event);

	void postUpdateEntities(BizServiceEvent event);

	void preDeleteEntities(BizServiceEvent event);

	void postDeleteEntities(BizServiceEvent event);

	/** 服务自定义事件 */
	void onCustomEvent(BizServiceEvent event);
}
