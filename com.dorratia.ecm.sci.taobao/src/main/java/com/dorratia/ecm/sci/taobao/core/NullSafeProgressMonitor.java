/*
 * Wraps an Eclipse progress monitor so code receiving it needs no null check: a null argument is
 * replaced by a NullProgressMonitor, and the wrapper also serves as the Taobao export monitor
 * type.
 */
package com.dorratia.ecm.sci.taobao.core;

import com.dorratia.ecm.sci.taobao.internal.core.TaobaoExportProgressMonitor;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.ProgressMonitorWrapper;

/**
 * 一个不会返回null的Progress Monitor。
 * 构造方法中，如果传入的原始Monitor等于null，则实现一个NullProgressMonitor作为替身。
 * 该类适合于子接口进度对象传递。
 */
public class NullSafeProgressMonitor extends ProgressMonitorWrapper implements
    TaobaoExportProgressMonitor
{
  public NullSafeProgressMonitor(IProgressMonitor progressMonitor)
  {
    super(progressMonitor == null ? new NullProgressMonitor() : progressMonitor);
  }
}
