/*
 * Collects connector results in insertion order. getResult hands out the live list, so any change
 * made through it also changes getTotalCount.
 */
package com.dorratia.ecm.sci.connector;

import java.util.ArrayList;
import java.util.List;

/**
 * 连接器返回的列表结果
 * 
 */
public class ConnectorListResult<T> {

	/**
	 * 得到的对象, 按加入的顺序
	 */
	private final List<T> result = new ArrayList<T>();

	public ConnectorListResult() {
		super();
	}

	public void add(T item) {
		result.add(item);
	}

	public void add(List<T> items) {
		result.addAll(items);
	}

	/**
	 * 得到的对象个数
	 */
	public int getTotalCount() {
		return result.size();
	}

	public List<T> getResult() {
		return result;
	}
}
