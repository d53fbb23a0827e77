/*
 * Lets the user download sales orders for chosen shops over a chosen time range. The execute
 * method asks for the time range and shops in a dialog. It then runs one SalesOrderDownloadTask
 * per shop, in turn, inside a single progress dialog. Each task gets a connector for its shop,
 * reads orders in batches and saves every batch on the UI thread through the sales order service.
 * After each saved batch it moves the shop's last-download time forward. The window and service
 * fields are set in execute and read later by the task, so execute must run before any download
 * starts.
 */
package com.dorratia.ecm.kittyhawk.oms.ui.commands;

import com.dorratia.base.swt.dialogs.UAErrorDialog;
import com.dorratia.base.swt.dialogs.UAMessageDialog;
import com.dorratia.base.swt.dialogs.UAProgressMonitorDialog;
import com.dorratia.core.lang.UAException;
import com.dorratia.core.time.UDateUtils;
import com.dorratia.ecm.kittyhawk.ConnectorManager;
import com.dorratia.ecm.kittyhawk.core.services.LimitationReachedException;
import com.dorratia.ecm.kittyhawk.model.trade.Shop;
import com.dorratia.ecm.kittyhawk.oms.core.services.OrderDownloadResult;
import com.dorratia.ecm.kittyhawk.oms.core.services.SalesOrderService;
import com.dorratia.ecm.kittyhawk.oms.core.services.ShopService;
import com.dorratia.ecm.kittyhawk.oms.messages.Messages;
import com.dorratia.ecm.kittyhawk.oms.ui.orderdialog.DownloadOrderDialog;
import com.dorratia.ecm.kittyhawk.ui.icons.ImageManager;
import com.dorratia.ecm.sci.connector.ConnectorListResult;
import com.dorratia.ecm.sci.connector.ISciConnector;
import com.dorratia.ecm.sci.connector.ISciConnectorReader;
import com.dorratia.ecm.sci.connector.filters.GetOrdersRequestFilter;
import com.dorratia.ecm.sci.exceptions.SciException;
import com.dorratia.solarrcp.core.service.BizServiceRegistry;
import com.dorratia.solarrcp.core.ui.notifier.message.MessagePopupUtil;
import com.dorratia.solarrcp.core.ui.notifier.message.MessageStatus;
import com.dorratia.solarrcp.core.ui.utils.JobRunner;

import java.lang.reflect.InvocationTargetException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * 订单下载主程序
 */
public class DownloadSalesOrder extends AbstractHandler {

	/**
	 * Set on each execute call. The task uses its shell for the UI-thread save and for error and
	 * information dialogs.
	 */
	private IWorkbenchWindow window;
	/**
	 * Looked up from the registry on each execute call. The task calls saveOrders on it once per
	 * batch.
	 */
	private SalesOrderService salesOrderService;
	/**
	 * Used only to record the shop's last download time after a batch is saved.
	 */
	private ShopService shopService;

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		window = HandlerUtil.getActiveWorkbenchWindow(event);
		// 获取服务
		salesOrderService = (SalesOrderService) BizServiceRegistry
				.get("com.dorratia.ecm.oms.SalesOrderService");
		shopService = (ShopService) BizServiceRegistry
				.get("com.dorratia.ecm.oms.ShopService");
		// 弹出对话框
		DownloadOrderDialog dialog = new DownloadOrderDialog(window.getShell());
		// The download runs only when the dialog closes with OK. On cancel, execute returns null
		// and does nothing.
		if (dialog.open() == Window.OK) {
			downloadSalesOrders(dialog.getStartTime(), dialog.getEndTime(),
					dialog.getCheckedShops());
		}
		return null;
	}

	private void downloadSalesOrders(Date startDate, Date endDate,
			List<Shop> shops) {
		Image image = ImageManager.getIconOfSize("download-order.png", 32);
		// One progress dialog serves every shop. Only its title changes from shop to shop.
		UAProgressMonitorDialog dialog = new UAProgressMonitorDialog(
				window.getShell(), image) {
			protected Point getInitialSize() {
				int preferredWidth = 520;
				// The width is fixed at 520 pixels. The shell computes the height for that width,
				// where -1 means no height hint.
				int preferredHeight = getShell().computeSize(preferredWidth, -1).y;
				return new Point(preferredWidth, preferredHeight);
			} 
		};
		
		for (Shop shop : shops) {
			SalesOrderDownloadTask task = new SalesOrderDownloadTask(shop,
					startDate, endDate);
			try {
				dialog.setTitle("订单下载  - " + shop.getName());
				// The arguments ask for the task to run in a forked thread and for cancel to be
				// allowed. Anything that escapes the task reaches this method wrapped in an
				// InvocationTargetException.
				dialog.run(true, true, task);
			} catch (InvocationTargetException e1) {
				// The status carries the wrapped exception and its message. This shop's error
				// dialog then closes, and the loop goes on to the next shop.
				IStatus status = new Status(IStatus.ERROR,
						"com.dorratia.ecm.kittyhawk", e1.getTargetException()
								.getMessage(), e1.getTargetException());
				UAErrorDialog.openError(window.getShell(),
						"订单下载 - " + shop.getName(),
						"下载订单出错", status);
			} catch (InterruptedException e1) {
				// A cancel shows up here as InterruptedException, thrown by checkCanceled. The
				// break skips all remaining shops. For example, with shops A, B and C, a cancel
				// during A means B and C never run.
				break;
			}
		}
	}

	/**
	 * A null monitor counts as not cancelled, so a task run without a monitor is never interrupted
	 * here.
	 */
	private void checkCanceled(IProgressMonitor monitor)
			throws InterruptedException {
		if (monitor == null) {
			return;
		} else if (monitor.isCanceled()) {
			throw new InterruptedException();
		}
	}

	/**
	 * Runs off the UI thread. Every dialog and popup it raises is handed to the UI thread through
	 * JobRunner.
	 */
	private class SalesOrderDownloadTask implements IRunnableWithProgress {
		private Shop shop;
		Date startDate;
		Date endDate;

		public SalesOrderDownloadTask(Shop shopToDownload, Date startDate,
				Date endDate) {
			shop = shopToDownload;
			this.startDate = startDate;
			this.endDate = endDate;
		}

		@Override
		public void run(IProgressMonitor monitor)
				throws InvocationTargetException, InterruptedException {
			ISciConnector connector;
			// Set when the reader returns at least one batch. If it stays false, the "no orders in
			// this period" popup is shown.
			boolean anyRead = false;
			// 首先获取连接器，以便进行必要的初始化，以及连接器资源锁定判断。
			try {
				// The connector is keyed by the shop id, as a string, and by the shop's connector
				// id.
				connector = ConnectorManager.getInstance().acquireConnector(
						String.valueOf(shop.getId()), shop.getSciConnectorId());
			} catch (final UAException ex) {
				// 弹出错误对话框
				JobRunner.runInUIThread(null, new Runnable() {

					@Override
					public void run() {
						//弹出错误
						IStatus status = new Status(IStatus.ERROR,
								"com.dorratia.ecm.kittyhawk",
								"未能成功创建连接器",
								ex);
						UAErrorDialog.openError(null, "订单下载 - "
								+ shop.getName(), "连接店铺失败", status);
					}

				});

				// Returns before the try-finally block that follows, so no tearDown happens,
				// because no connector was acquired.
				return;
			}

			// The finally clause below tears down the connector on every exit from here on: a
			// normal end, an early return, a SciException or a cancel.
			try {
				// 连接器返回了空值，说明存在资源占用
				if (connector == null) {
					JobRunner.runInUIThread(null, new Runnable() {
						@Override
						public void run() {
							UAMessageDialog
									.openWarning(
											null,
											"订单下载: " + shop.getName(),
											null,
											"店铺【"
													+ shop.getName()
													+ "】有其它的订单下载任务正在执行，不能执行本次订单下载操作，请稍后尝试！");
						}
					});
					// This return still goes through finally, but the connector is null, so
					// tearDown is skipped.
					return;
				}
				// 设置信息
				Map<String, String> properties = new HashMap<String, String>();
				properties.put("sci.login.name",
						shop.getLoginId());
				properties.put("sci.login.pwd",
						shop.getLoginPwd());
				// The shop's login id and password must be set on the connector before the reader
				// is created from it.
				connector.setUp(properties);
				// 创建读取器
				ISciConnectorReader reader = connector
						.createSalesOrderReader(GetOrdersRequestFilter
								.timeFrameFilter(startDate, endDate));
				ConnectorListResult result = null;
				// Each non-null result is one batch of orders. A null result ends the loop.
				while ((result = reader.read(monitor)) != null) {
					// The cancel check comes after the read and before the save. A batch just read
					// is therefore dropped when the user has cancelled.
					checkCanceled(monitor);
					// Each batch gets 100 progress units: 80 are reported once the fetch is done
					// and 20 after the save.
					SubMonitor subMonitor = SubMonitor.convert(monitor, 100);
					subMonitor.setTaskName("成功提取了订单数据，正在存入本地数据库...");
					subMonitor.worked(80);
					anyRead = true;
					final List batchOrders = result.getResult();
					// The save, the last-time update and the result popup run on the UI thread,
					// with window's shell as the handle.
					JobRunner.runSyncedInUIThread(window.getShell(),
							new Runnable() {
								@Override
								public void run() {
									OrderDownloadResult downloadResult = null;
									try {
										downloadResult = salesOrderService
												.saveOrders(batchOrders, shop);
									} catch (LimitationReachedException e) {
										UAMessageDialog
												.openInformation(
														window.getShell(),
														Messages.limitReachedTitle,
														null,
														Messages.limitReachedHeading
																+ Messages.limitReachedMessage);

										// When the limit is hit, this batch gets neither a time
										// update nor a result popup. The read loop still goes on
										// to the next batch.
										return;
									}
									// 更新下载时间
									Date currentTime = new Date();
									// The stored time is the earlier of now and the end of the
									// range. If the range ends in the past, endDate is stored; if
									// it ends in the future, the current time is stored.
									if (endDate.before(currentTime)) {
										currentTime = endDate;
									}
									Date lastTime = shop
											.getLastTimeSalesOrderDownloaded();
									// The stored time only moves forward. For example, if the
									// stored time is 10:00 and the new one is 09:00, the 10:00
									// time stays.
									if (lastTime == null
											|| lastTime.before(currentTime)) {
										shopService.setLastDownloadTime(
												shop, currentTime);
									}
									// 显示结果
									if (!downloadResult.isUnchanged()) {
										MessagePopupUtil
												.showPopup(new MessageStatus(
														IStatus.OK,
														"com.dorratia.ecm.kittyhawk",
														shop.getName()
																+ " -- 订单下载",
														downloadResult
																.getMessage(false)));
									}
								}
							});
					subMonitor.worked(20);
					monitor.done();
				}
				monitor.done();
				// Shows a single information popup with the range formatted as yyyy-MM-dd when no
				// batch was read at all.
				if (!anyRead) {
					// 弹出提示
					String start = UDateUtils.format(startDate, "yyyy-MM-dd");
					String end = UDateUtils.format(endDate, "yyyy-MM-dd");
					showStatusPopup(new MessageStatus(IStatus.INFO,
							"com.dorratia.ecm.kittyhawk", "订单下载 -- " + shop.getName(),
							start + " ~ " + end + "期间，未检测到任何订单!"));
				}
			} catch (final SciException e1) {
				// A failure in setUp, in creating the reader or in reading is reported without
				// waiting, and it is not rethrown. The progress dialog then sees a normal finish,
				// and the next shop still runs.
				JobRunner.runInUIThread(null, new Runnable() {

					@Override
					public void run() {
						IStatus status = new Status(IStatus.ERROR,
								"com.dorratia.ecm.kittyhawk", e1.getMessage(),
								e1.getCause());
						UAErrorDialog.openError(window.getShell(), "订单下载 - "
								+ shop.getName(), "订单下载出现错误", status);
					}

				});
			} finally {
				// The tearDown releases the connector acquired above, on every exit path,
				// cancellation included.
				if (connector != null) {
					connector.tearDown();
				}
			}
		}

		/**
		 * Shows the popup on the UI thread without waiting, so the task thread does not block.
		 */
		private void showStatusPopup(final MessageStatus status) {
			JobRunner.runInUIThread(null, new Runnable() {

				@Override
				public void run() {
					MessagePopupUtil.showPopup(status);
				}

			});
		}
	}

}
