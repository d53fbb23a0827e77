package com.dorratia.solarrcp.p2.update.utils;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IProgressMonitorWithBlocking;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ProgressMonitorWrapper;
import org.eclipse.swt.widgets.Display;

/**
 * Wraps a progress monitor so that every call reaches the wrapped monitor on the display's UI
 * thread through asyncExec. Work and subtask calls are batched into one pending Collector, so a
 * burst of updates costs one UI runnable.
 */
class AccumulatingProgressMonitor extends ProgressMonitorWrapper {

	/**
	 * The display to be used to run UI jobs
	 */
	private Display display;

	private String taskName = "";

	/**
	 * Holds the work and subtask name gathered since it was queued. It delivers them in one pass
	 * when the UI thread runs it.
	 */
	private class Collector implements Runnable {
		private String subTaskName;

		private double pendingWork;

		private IProgressMonitor monitor;

		public Collector(String subTaskName, double pendingWork, IProgressMonitor monitor) {
			this.subTaskName = subTaskName;
			this.pendingWork = pendingWork;
			this.monitor = monitor;
		}

		public void worked(double work) {
			pendingWork += work;
		}

		public void subTask(String name) {
			subTaskName = name;
		}

		public void run() {
			// Detach first, so calls arriving from now on start a new collector instead of adding
			// to this one after its values have been read.
			clearCollector(this);
			if (subTaskName != null) {
				monitor.subTask(subTaskName);
			}
			// A collector created by subTask starts at 0 work, so only a name change is forwarded.
			if (pendingWork > 0) {
				monitor.internalWorked(pendingWork);
			}
		}
	}

	/* only touch when synchronized on this */
	private Collector collector;

	/**
	 * Create a new instance of the receiver.
	 * 
	 * @param parent
	 *            The parent monitor being wrapped.
	 * @param display
	 *            The display on which to exec
	 */
	public AccumulatingProgressMonitor(IProgressMonitor parent, Display display) {
		super(parent);
		// Every forwarded call goes through this display, so it must exist.
		Assert.isNotNull(display);
		this.display = display;
	}

	/**
	 * Start work. All progress will be sent to the actual monitor in the UI
	 * thread. Calls to {@link #internalWorked(double)}, {@link #worked(int)}
	 * and {@link #subTask(String)} will be accumulated.
	 */
	public void beginTask(final String name, final int totalWork) {
		synchronized (this) {
			// A collector already queued still runs, but later work must not merge into it.
			// Otherwise that work would be reported before the new task begins.
			collector = null;
		}
		display.asyncExec(new Runnable() {
			public void run() {
				// Written and read only on the UI thread; the setBlocked runnable reads it.
				taskName = name;
				getWrappedProgressMonitor().beginTask(name, totalWork);
			}
		});
	}

	private synchronized void clearCollector(Collector collector) {
		/* if collector hasn't been replaced, reset the field */
		if (this.collector == collector) {
			this.collector = null;
		}
	}

	/**
	 * Schedule the collector to send work to the receiver's delegate from the
	 * UI thread.
	 * 
	 * @param name
	 *            the name of the new subtask
	 * @param work
	 *            amount worked since the last subtask
	 */
	private void scheduleCollector(String name, double work) {
		// Only called from synchronized methods, which keeps the field access guarded.
		collector = new Collector(name, work, getWrappedProgressMonitor());

		display.asyncExec(collector);
	}

	/**
	 * Drop any pending collector and finish the wrapped monitor in the UI
	 * thread.
	 */
	public void done() {
		synchronized (this) {
			collector = null;
		}
		display.asyncExec(new Runnable() {
			public void run() {
				getWrappedProgressMonitor().done();
			}
		});
	}

	/**
	 * Accumulate the work in the collector, scheduling a collector job if no
	 * callback is outstanding.
	 */
	public synchronized void internalWorked(double work) {
		// For example, three worked(5) calls before the UI thread runs the collector reach the
		// wrapped monitor as one internalWorked(15).
		if (collector == null) {
			// Reduce the amount of work runnables by batching up the subTask
			// messages.
			scheduleCollector(null, work);
		} else {
			/* if there is already a runnable, just accumulate the work. */
			collector.worked(work);
		}
	}

	public void setTaskName(final String name) {
		synchronized (this) {
			collector = null;
		}
		display.asyncExec(new Runnable() {
			public void run() {
				taskName = name;
				getWrappedProgressMonitor().setTaskName(name);
			}
		});
	}

	/**
	 * For simplicity, only support the most recent subtask
	 */
	public synchronized void subTask(String name) {
		if (collector == null) {
			scheduleCollector(name, 0);
		} else {
			// Only the latest name survives; earlier pending names are overwritten.
			collector.subTask(name);
		}
	}

	/**
	 * Clear the blocked status on the underlying monitor (if supported)
	 * 
	 * @see org.eclipse.core.runtime.IProgressMonitorWithBlocking#clearBlocked()
	 */
	public void clearBlocked() {
		final IProgressMonitor monitor = getWrappedProgressMonitor();
		// Monitors without blocking support ignore the call.
		if (!(monitor instanceof IProgressMonitorWithBlocking))
			return;

		display.asyncExec(new Runnable() {
			public void run() {
				((IProgressMonitorWithBlocking) monitor).clearBlocked();
				org.eclipse.jface.dialogs.Dialog.getBlockedHandler().clearBlocked();
			}
		});
	}

	/**
	 * Set the blocked status on the underlying monitor (if supported)
	 * 
	 * @param reason
	 *            the status to show as the blocking reason
	 * @see org.eclipse.core.runtime.IProgressMonitorWithBlocking#setBlocked(org.eclipse.core.runtime.IStatus)
	 */
	public void setBlocked(final IStatus reason) {
		final IProgressMonitor monitor = getWrappedProgressMonitor();
		if (!(monitor instanceof IProgressMonitorWithBlocking))
			return;

		display.asyncExec(new Runnable() {
			public void run() {
				((IProgressMonitorWithBlocking) monitor).setBlocked(reason);
				org.eclipse.jface.dialogs.IDialogBlockedHandler handler = org.eclipse.jface.dialogs.Dialog.getBlockedHandler();
				handler.showBlocked(monitor, reason, taskName);
			}
		});
	}

	/**
	 * Routed through internalWorked so int work joins the same batch.
	 */
	public synchronized void worked(int work) {
		internalWorked(work);
	}
}
