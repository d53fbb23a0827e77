/*
 * Gives every IBizServiceListener callback an empty body, so a listener such as the one in
 * BizServiceRegistryTest can override only postAddEntities, postDeleteEntities or onCustomEvent
 * and silently ignore the other events.
 */
package com.dorratia.solarrcp.core.service;

/**
 * IBizServiceListener 的空实现, 子类只覆盖关心的方法.
 */
public class BizServiceListenerAdapter implements IBizServiceListener {
	@Override
	public void preAddEntities(BizServiceEvent event) {
	}

	@Override
	public void postAddEntities(BizServiceEvent event) {
	}

	@Override
	public void preUpdateEntities(BizServiceEvent event) {
	}

	@Override
	public void postUpdateEntities(BizServiceEvent event) {
	}

	@Override
	public void preDeleteEntities(BizServiceEvent event) {
	}

	@Override
	public void postDeleteEntities(BizServiceEvent event) {
	}

	@Override
	public void onCustomEvent(BizServiceEvent event) {
	}
}
