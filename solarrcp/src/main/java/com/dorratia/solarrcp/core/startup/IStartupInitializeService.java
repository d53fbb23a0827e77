package com.dorratia.solarrcp.core.startup;

import com.dorratia.core.lang.UAException;

/**
 * 启动初始化服务, 以本接口的类名注册为OSGi服务. 应用启动时调用 setUp, 退出时调用 tearDown.
 */
public interface IStartupInitializeService {
	/** 按顺序号由小到大执行所有已登记的 IInitializeJob.setUp() */
	void setUp() throws UAException;

	/** 按相反顺序执行已启动任务的 tearDown() */
	void tearDown() throws UAException;
}
