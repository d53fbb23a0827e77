/*
 * Wraps SWT and Eclipse job scheduling. The runInUIThread overloads schedule a UIJob on the
 * widget's display, runSyncedInUIThread blocks until the code has run on the UI thread, and
 * runInBackgroundThread runs a one-off system job. The widget is checked when scheduling and again
 * just before running, since it may be disposed in between.
 */
package com.dorratia.solarrcp.core.ui.utils;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.progress.UIJob;

/**
 * 在UI线程或后台线程中执行代码. 给定的控件已销毁时, UI线程中的代码不再执行.
 */
public class JobRunner {
	private JobRunner() {
	}

	/** 尽快在UI线程中异步执行 */
	public static void runInUIThread(Widget widget, Runnable runnable) {
		// The short forms use no delay and system jobs, which are hidden from the progress view.
		runInUIThread(0, true, widget, runnable);
	}

	/** delay 毫秒后在UI线程中执行 */
	public static void runInUIThread(int delay, Widget widget, Runnable runnable) {
		runInUIThread(delay, true, widget, runnable);
	}

	/**
	 * delay 毫秒后在UI线程中执行.
	 * 
	 * @param system
	 *          true: 系统任务, 不在进度视图中显示
	 * @param widget
	 *          所属控件, 可为 null (使用默认 Display)
	 */
	public static void runInUIThread(int delay, boolean system, final Widget widget, final Runnable runnable) {
		// A null or already disposed widget falls back to the default Display. In the disposed
		// case the check at run time then skips the runnable.
		Display display = widget == null || widget.isDisposed() ? Display.getDefault() : widget.getDisplay();
		UIJob job = new UIJob(display, "JobRunner") {
			@Override
			public IStatus runInUIThread(IProgressMonitor monitor) {
				if (widget == null || !widget.isDisposed()) {
					runnable.run();
				}
				return Status.OK_STATUS;
			}
		};
		job.setSystem(system);
		job.schedule(delay);
	}

	/** 在UI线程中同步执行, 执行完才返回 */
	public static void runSyncedInUIThread(final Widget widget, final Runnable runnable) {
		if (widget != null && widget.isDisposed()) {
			return;
		}
		Display display = widget == null ? Display.getDefault() : widget.getDisplay();
		// On the UI thread the runnable is called directly; a disposed widget has already returned
		// above.
		if (display.getThread() == Thread.currentThread()) {
			runnable.run();
			return;
		}
		display.syncExec(new Runnable() {
			@Override
			public void run() {
				// The widget is checked again because it may be disposed while waiting for the UI
				// thread.
				if (widget == null || !widget.isDisposed()) {
					runnable.run();
				}
			}
		});
	}

	/** 在后台线程中执行 */
	public static void runInBackgroundThread(final Runnable runnable) {
		Job job = new Job("JobRunner") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				runnable.run();
				return Status.OK_STATUS;
			}
		};
		// Scheduled at once as a hidden system job that is not tied to any widget.
		job.setSystem(true);
		job.schedule();
	}
}
