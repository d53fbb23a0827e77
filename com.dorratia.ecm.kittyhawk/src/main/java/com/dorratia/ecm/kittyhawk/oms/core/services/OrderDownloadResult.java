/*
 * Holds the outcome of one order download: the orders to persist and the counters behind the user
 * message. Callers set most counts through setters and bump cancelExpressPrintNum once per
 * affected order. They then test isUnchanged and build the text with getMessage.
 */
package com.dorratia.ecm.kittyhawk.oms.core.services;

import com.dorratia.ecm.kittyhawk.model.trade.SalesOrder;

import java.util.List;

/**
 * Outcome of storing downloaded orders: the orders to persist and the counts shown to the user.
 */
public class OrderDownloadResult {
	private List<SalesOrder> orders;
	private int totalNum = 0;
	private int newNum = 0;
	private int updateNum = 0;
	private int statusChangeNum = 0;
	/**
	 * Has no setter. Only increaseCancelExpressPrintNum changes it, one step per call.
	 */
	private int cancelExpressPrintNum = 0;

	public List<SalesOrder> getOrders() {
		return orders;
	}

	public void setOrders(List<SalesOrder> orders) {
		this.orders = orders;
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

	public int getUpdateNum() {
		return updateNum;
	}

	public void setUpdateNum(int updateNum) {
		this.updateNum = updateNum;
	}

	public void setStatusChangeNum(int statusChangeNum) {
		this.statusChangeNum = statusChangeNum;
	}

	public void increaseCancelExpressPrintNum() {
		cancelExpressPrintNum++;
	}

	/**
	 * True when the download left nothing to report: no new and no changed order. The callers
	 * show getMessage only when this is false.
	 */
	public boolean isUnchanged() {
		// statusChangeNum and cancelExpressPrintNum are ignored here, so a download with only
		// those counts still counts as unchanged.
		return newNum == 0 && updateNum == 0;
	}

	/**
	 * brief leaves out the number of downloaded orders (background monitors use it).
	 */
	public String getMessage(boolean brief) {
		// Example: brief false, total 10, 3 new, 2 updated and both extra counters 0 gives a
		// single line with all three counts. Each positive extra counter adds one more line.
		StringBuilder sb = new StringBuilder();
		if (!brief) {
			sb.append("共下载订单 ").append(totalNum).append(" 个，");
		}
		sb.append("新订单 ").append(newNum).append(" 个，更新订单 ").append(updateNum).append(" 个");
		if (statusChangeNum > 0) {
			sb.append("\n有 ").append(statusChangeNum).append(" 个合并订单的子订单被取消");
		}
		if (cancelExpressPrintNum > 0) {
			sb.append("\n有 ").append(cancelExpressPrintNum).append(" 个订单的状态变化影响快递单打印");
		}
		return sb.toString();
	}
}
