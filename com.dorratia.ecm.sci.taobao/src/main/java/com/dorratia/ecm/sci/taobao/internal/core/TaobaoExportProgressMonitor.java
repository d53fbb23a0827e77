/*
 * Callbacks for reporting export progress and checking for cancellation.
 */
package com.dorratia.ecm.sci.taobao.internal.core;

public interface TaobaoExportProgressMonitor {

	public boolean isCanceled();
	public void worked(int i);
	public void setTaskName(String taskName);
	
	
}
