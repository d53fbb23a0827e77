package com.dorratia.core.lang;

/**
 * 持有线程本地资源的对象; 线程的工作结束后调用 release() 释放这些资源.
 */
public interface IThreadLocalResource {

	/**
	 * 释放当前线程持有的资源.
	 */
	void release();
}
