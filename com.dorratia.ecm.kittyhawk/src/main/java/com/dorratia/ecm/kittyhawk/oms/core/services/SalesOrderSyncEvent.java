/*
 * Carries the total and new order counts of a download. The counts are filled through setters
 * after construction, while the service id and event type go to the BizServiceEvent base.
 */
package com.dorratia.ecm.kittyhawk.oms.core.services;

import com.dorratia.solarrcp.core.service.BizServiceEvent;

/**
 * Fired (type 501) after downloaded orders were stored, with the download counts.
 */
public class SalesOrderSyncEvent extends BizServiceEvent {
	private int totalNum;
	private int newNum;

	public SalesOrderSyncEvent(String serviceId, int type) {
		super(serviceId, type);
	}

	public int getTotalNum() {
		return totalNum;
	}

	public void setTotalNum(int totalNum) {
		this.totalNum = totalNum;
	}

	public int getNewNum() {
		return newNum;
	}

	public void setNewNum(int newNum) {
		this.newNum = newNum;
	}
}
