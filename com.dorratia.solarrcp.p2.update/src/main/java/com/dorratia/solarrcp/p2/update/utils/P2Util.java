/*
 * Looks for p2 updates and, when some are found, lets the user choose them, installs them and
 * restarts the workbench. checkForUpdates gets the provisioning agent service and builds an
 * UpdateOperation. resolveUpdates runs its resolve job either in a progress dialog (interactive)
 * or as a hidden background job. showUpdateResult then reports that nothing needs updating or
 * hands over to applyUpdates, which opens UpdateSelectionDialog and runs the install job through
 * runJobWithProgress. Problems become message dialogs when interactive and a thrown CoreException
 * otherwise.
 */
package com.dorratia.solarrcp.p2.update.utils;

import com.dorratia.base.swt.dialogs.UAProgressMonitorDialog;
import com.dorratia.solarrcp.p2.update.Activator;
import com.dorratia.solarrcp.p2.update.ui.dialogs.updates.UpdateSelectionDialog;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.operations.ProvisioningJob;
import org.eclipse.equinox.p2.operations.ProvisioningSession;
import org.eclipse.equinox.p2.operations.UpdateOperation;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.UIJob;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * <p Title: p2更新软件工具类 >
 * 
 */
public class P2Util {

	public static void checkForUpdates(boolean interactive) throws CoreException {
		Shell shell = Display.getDefault().getActiveShell();

		final BundleContext bundleContext = Activator.getDefault().getBundle().getBundleContext();
		final ServiceReference agentRef = bundleContext.getServiceReference(IProvisioningAgent.SERVICE_NAME);
		// A null reference means no IProvisioningAgent service is registered, so no update can be
		// resolved.
		if (agentRef == null) {
			Activator.log(new Status(IStatus.ERROR, "com.dorratia.solarrcp.p2.update",
					"No provisioning agent found.  This application is not set up for updates."));
			if (!interactive) {
				Status status = new Status(IStatus.ERROR, "com.dorratia.solarrcp.p2.update", IStatus.ERROR,
						"不能进行新版本检测，可能是您的软件环境出现问题，请重启后再次尝试。\n如果重启后问题仍然存在，请在官方论坛寻求帮助，或者与我们联系。",
						null);
				throw new CoreException(status);
			} else {
				MessageDialog.openError(shell, "检查新版本出现问题",
						"不能进行新版本检测，可能是您的软件环境出现问题，请重启后再次尝试。\n如果重启后问题仍然存在，请在官方论坛寻求帮助，或者与我们联系。");
				return;
			}
		}
		IProvisioningAgent agent = (IProvisioningAgent) bundleContext.getService(agentRef);
		ProvisioningSession session = new ProvisioningSession(agent);
		UpdateOperation operation = new UpdateOperation(session);
		// The finally block balances the getService call above, so the service is released even
		// when resolveUpdates throws.
		try {
			resolveUpdates(shell, operation, interactive);
		} finally {
			// clean up
			bundleContext.ungetService(agentRef);
		}
	}

	/**
	 * resolve updates with the specified UpdateOperation.
	 */
	private static void resolveUpdates(final Shell shell,
			final UpdateOperation operation,
			final boolean interactive) throws CoreException {
		ProvisioningJob job = operation.getResolveJob(null);
		// With no resolve job, the operation's current resolution result is the only outcome, so
		// it is shown or thrown at once.
		if (job == null) {
			if (interactive)
				showStatus(shell, operation.getResolutionResult());
			else {
				CoreException exception = new CoreException(
						operation.getResolutionResult());
				throw exception;
			}
		} else {
			// The listener runs on a job thread, but showUpdateResult opens dialogs. Wrapping it
			// in a system UIJob moves that work onto the UI thread.
			job.addJobChangeListener(new JobChangeAdapter() {
				public void done(IJobChangeEvent event) {
					UIJob uiJob = new UIJob("") {
						public IStatus runInUIThread(IProgressMonitor m) {
							showUpdateResult(shell, operation, interactive);
							return Status.OK_STATUS;
						}
					};
					uiJob.setSystem(true);
					uiJob.setUser(false);
					uiJob.schedule();
				}
			});
			if (interactive) {
				// The progress dialog blocks until the resolve job finishes, so the resolution
				// result is ready for the direct showUpdateResult call.
				runJobWithProgress(shell, job, true, "正在查找新版本...");
				showUpdateResult(shell, operation, interactive);
			} else {
				job.setUser(false);
				job.setSystem(true);
				// A non-interactive check starts after a 1000 ms delay as a hidden system job; its
				// result arrives only through the listener.
				job.schedule(1000);
			}
		}
	}

	private static void showUpdateResult(final Shell shell,
			final UpdateOperation operation, final boolean interactive) {
		IStatus result = operation.getResolutionResult();
		// Nothing-to-update is reported only in interactive mode. Any other non-OK result is
		// neither shown nor thrown here, so only an OK result leads on to applyUpdates.
		if (result.getCode() == UpdateOperation.STATUS_NOTHING_TO_UPDATE) {
			if (interactive)
				showStatus(shell, new Status(IStatus.INFO, "com.dorratia.solarrcp.p2.update", "没有发现更新的版本"));
		} else {
			if (result.isOK()) {
				applyUpdates(shell, operation);
			}
		}
	}

	private static void applyUpdates(final Shell shell,
			UpdateOperation operation) {
		UpdateSelectionDialog dlg = new UpdateSelectionDialog(shell, operation.getSelectedUpdates());
		if (dlg.open() == Window.OK) {
			final String oldVersion = dlg.getOldVersion();
			final String newVersion = dlg.getNewVersion();
			// The install job is requested only after the user confirms the dialog; a null job is
			// shown as an error and nothing restarts.
			final ProvisioningJob provisioningJob = operation.getProvisioningJob(null);
			if (provisioningJob == null) {
				showStatus(shell, new Status(IStatus.ERROR, "com.dorratia.solarrcp.p2.update","不能进行升级，可能是您的软件环境出现问题，请重启后再次尝试。\n如果重启后问题仍然存在，请在官方论坛寻求帮助，或者与我们联系。"));
			} else if (runJobWithProgress(shell, provisioningJob, false, "升级中，请勿中断...")) {
				// Asynchronously restart the workbench once the
				// provisioningJob has returned. If someone cancelled, stay
				// in the workbench.
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						// System.setProperty throws NullPointerException on a null value, so a
						// missing version is stored as an empty string before the restart.
						System.setProperty("p2.oldVersion", oldVersion==null ? "" : oldVersion);
						System.setProperty("p2.newVersion", newVersion==null ? "" : newVersion);
						PlatformUI.getWorkbench().restart();
					}
				});
			}
		}
	}

	/*
	 * Runs provisioning job while keeping the user in the UI thread.
	 */
	private static boolean runJobWithProgress(Shell shell,
			final ProvisioningJob job, final boolean cancelable,
			final String taskName) {
		UAProgressMonitorDialog dlg = new UAProgressMonitorDialog(shell, null);
		try {
			dlg.run(true, cancelable, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor)
						throws InvocationTargetException, InterruptedException {
					// The task is split into 100 units: 20 are marked as done at once, and the
					// remaining 80 go to the job's own progress through newChild.
					SubMonitor sub = SubMonitor.convert(monitor, taskName, 100);
					sub.worked(20);
					IStatus status = job.runModal(sub.newChild(80));
					// A CANCEL status is turned into InterruptedException and an ERROR status (e.g. an
					// install that p2 rolled back) into InvocationTargetException, so the method returns
					// false. A job ending with any other status still returns true.
					if (status.getSeverity() == IStatus.CANCEL)
						throw new InterruptedException();
					if (status.getSeverity() == IStatus.ERROR)
						throw new InvocationTargetException(new CoreException(status));
				}
			});
			// True is reached only when the runnable returns without throwing, which means the job
			// ended without CANCEL or ERROR severity.
			return true;
		} catch (InvocationTargetException e) {
			// a failed job is logged and shown; the caller does not restart
			if (e.getCause() instanceof CoreException) {
				// Only a CoreException cause carries a status to log and display; any other cause
				// falls through to return false without a message.
				IStatus status = ((CoreException) e.getCause()).getStatus();
				Activator.log(status);
				showStatus(shell, status);
			}
		} catch (InterruptedException e) {
		}
		return false;
	}

	private static void showStatus(Shell shell, IStatus status) {
		// Only INFO, WARNING and ERROR severities open a dialog; OK and CANCEL statuses show
		// nothing.
		if (status.getSeverity() == IStatus.INFO) {
			MessageDialog.openInformation(shell, "检查新版本",
					status.getMessage());
		} else if (status.getSeverity() == IStatus.WARNING) {
			MessageDialog.openWarning(shell, "检查新版本", status.getMessage());
		} else if (status.getSeverity() == IStatus.ERROR) {
			MessageDialog.openError(shell, "检查新版本", status.getMessage());
		}
	}

}
