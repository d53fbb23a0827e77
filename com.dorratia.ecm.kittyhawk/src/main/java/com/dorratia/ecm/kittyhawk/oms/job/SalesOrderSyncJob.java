/*
 * Downloads new sales orders for one shop from its e-commerce connector and saves them, over and
 * over. Each run gets a connector and asks for orders since the shop's last download time. It
 * saves them through SalesOrderService, records the run's start time as the new last download
 * time, and then schedules itself again using the newOrderSyncTimer preference. Errors become
 * popup notifications. Once a connector exists, cleanup of the connector, the service's
 * thread-local resources and the database connection happens whether or not the download succeeds.
 */
package com.dorratia.ecm.kittyhawk.oms.job;

import com.dorratia.core.lang.IThreadLocalResource;
import com.dorratia.core.lang.UAException;
import com.dorratia.core.time.UDateUtils;
import com.dorratia.ecm.kittyhawk.Activator;
import com.dorratia.ecm.kittyhawk.core.services.LimitationReachedException;
import com.dorratia.ecm.kittyhawk.dao.manager.DaoManager;
import com.dorratia.ecm.kittyhawk.oms.core.services.OrderDownloadResult;
import com.dorratia.ecm.kittyhawk.oms.core.services.SalesOrderService;
import com.dorratia.ecm.kittyhawk.oms.messages.Messages;
import com.dorratia.ecm.sci.connector.ConnectorListResult;
import com.dorratia.ecm.sci.connector.ISciConnector;
import com.dorratia.ecm.sci.connector.filters.GetOrdersRequestFilter;
import com.dorratia.ecm.sci.exceptions.SciAuthenticationException;
import com.dorratia.ecm.sci.exceptions.SciException;
import com.dorratia.solarrcp.core.service.BizServiceRegistry;
import com.dorratia.solarrcp.core.ui.notifier.message.MessageStatus;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Widget;

/**
 * SalesOrder Downloader. We download sales order from one shop
 * only, which is specified by <b>shopId</b>.
 * 
 */
public class SalesOrderSyncJob extends ShopSyncJob {
	SalesOrderService salesOrderService;

	public SalesOrderSyncJob(String name, int shopId) {
		super(name, shopId);
		salesOrderService = (SalesOrderService) BizServiceRegistry.get("com.dorratia.ecm.oms.SalesOrderService");
	}

	/**
	 * Replaces the base class's run with the full cycle: connect, fetch, save, record the time,
	 * clean up, and schedule again.
	 */
	@Override
	protected IStatus run(IProgressMonitor monitor) {
		IStatus result = Status.OK_STATUS;
		ISciConnector connector;
		try {
			connector = createConnector();
		} catch (UAException e) {
			// A connector that fails to build is reported once. The job then returns CANCEL_STATUS
			// without scheduling itself again.
			showPopup(
					new MessageStatus(IStatus.ERROR,
							"com.dorratia.ecm.kittyhawk",
							getName(), Messages.getMessage("FailToCreateConnector") + e.getMessage()));
			return Status.CANCEL_STATUS;
		}
		// A null connector means the shop's connector could not be acquired right now. The job
		// tries again after DEFAULT_INTERVAL_MS (60,000 ms) and returns before the try block, so
		// no teardown or connection close happens on this path.
		if (connector == null) {
			// 本次未执行，稍后再尝试
			schedule(DEFAULT_INTERVAL_MS);
			return Status.OK_STATUS;
		}
        Date startTime = null;
		try {
			Date lastTimeOrdersDownloaded = getShop().getLastTimeSalesOrderDownloaded();
            // Taken before the query, so orders that arrive while the download runs fall inside
            // the next run's window instead of being missed.
            startTime = new Date();

			// On a shop's first sync the window starts at the beginning of the current day; for
			// example, a first run at 14:30 asks for orders from 00:00 onward.
			if (lastTimeOrdersDownloaded == null) {
			    //从当天开始
                lastTimeOrdersDownloaded = UDateUtils.truncate(startTime, Calendar.DATE);
            }
			// The filter spans from the last download time, with no end time given.
			GetOrdersRequestFilter filter = GetOrdersRequestFilter.timeFrameFilter(lastTimeOrdersDownloaded, null);
			filter.setArchive(false);
			// 从当前SCI接口取得订单
			ConnectorListResult salesOrders = connector.getSalesOrderList(filter, monitor);
			// Saving and the popup are skipped when the connector reports no orders. The popup
			// appears only when saveOrders reports a change, and its text comes from
			// getMessage(true).
			if (salesOrders.getTotalCount() > 0) {
				List salesOrderList = salesOrders.getResult();
				OrderDownloadResult dr = salesOrderService.saveOrders(salesOrderList, getShop());
				if (!dr.isUnchanged()) {
					showPopup(new MessageStatus(IStatus.OK,
							"com.dorratia.ecm.kittyhawk", getName(), dr.getMessage(true)));
				}
			}
			// Reached only when the fetch and save finish without an exception. A failed run
			// therefore keeps the old timestamp, and the next run covers the same window again.
			saveLastSync(startTime);
		} catch (SciAuthenticationException sae) {
			showPopup(
					new MessageStatus(IStatus.ERROR,
							"com.dorratia.ecm.kittyhawk",
							getName(), Messages.getMessage("ShopLoginFailure")));
		} catch (SciException e) {
			showPopup(
					new MessageStatus(IStatus.WARNING,
							"com.dorratia.ecm.kittyhawk",
							getName(), Messages.getMessage("ShopSyncJob.SciException") + e.getMessage()));
		} catch (InterruptedException e) {
			//在连接未创建成功，正等待时，用户取消任务。或在供应商接口查询过程中，任务接到用户取消指令。则不弹出提示
		} catch (LimitationReachedException lre) {
			showPopup(
					new MessageStatus(IStatus.WARNING,
							"com.dorratia.ecm.kittyhawk",
							getName(), Messages.limitReachedHeading + Messages.limitReachedMessage));
		} finally {
			// Runs on every outcome once a connector exists. It tears down the connector, releases
			// the sales order service's thread-local state if the service keeps any, and closes
			// the DAO connection.
			connector.tearDown();
			if (salesOrderService instanceof IThreadLocalResource) {
				((IThreadLocalResource)salesOrderService).release();
			}
			DaoManager.closeConnection();
		}
		// The job also schedules itself again after handled errors, so a login failure or
		// connector error is retried after the configured interval. A cancelled monitor is the
		// only case here that ends the cycle, returning CANCEL_STATUS.
		if (!monitor.isCanceled()) {
			schedule(getSyncInterval());
		} else {
			result = Status.CANCEL_STATUS;
		}
		return result;
	}

	public long getSyncInterval() {
		// The preference value goes straight to Job.schedule, which takes its delay in
		// milliseconds.
		return Activator.getDefault().getPreferenceStore().getLong("newOrderSyncTimer");
	}

	@Override
	public IStatus runJob(Widget leading, IProgressMonitor monitor, boolean showInfo) throws InterruptedException {
		return null;
	}
}
