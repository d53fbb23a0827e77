/*
 * One startup task that StartupInitializeService sorts by its sequence number, sets up, and later
 * tears down.
 */
package com.dorratia.solarrcp.core.startup;

import com.dorratia.core.lang.UAException;

/**
 * 程序启动时执行的初始化任务. 各插件通过扩展点 com.dorratia.solarrcp.core.startup 的
 * initializeJob 元素登记, 按 getSequenceNumber() 由小到大执行 setUp, 退出时反序执行 tearDown.
 */
public interface IInitializeJob {
	/** 任务名称(用于日志) */
	String getName();

	/** 执行顺序号, 小的先执行 */
	int getSequenceNumber();

	/**
	 * If this throws, the job has already been recorded as started, so tearDown is still called
	 * and must cope with a half-done setUp.
	 */
	void setUp() throws UAException;

	void tearDown() throws UAException;
}
