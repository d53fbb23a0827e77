/*
 * Runs as a self-rescheduling background job. Each run opens a shop connector, loads the shop's
 * unpaid orders through the local order service, fetches those same orders again from the
 * connector by external code and saves the result back through the service. A popup appears when
 * the save changes something, or when a login, connector or limit error occurs. After each attempt
 * the connector is torn down and the service and DAO connection are released. The job then
 * schedules itself again at the preference interval unless the monitor was cancelled.
 */
package com.dorratia.ecm.kittyhawk.oms.job;

import com.dorratia.core.lang.IThreadLocalResource;
import com.dorratia.core.lang.UAException;
import com.dorratia.core.string.StringUtil;
import com.dorratia.ecm.kittyhawk.Activator;
import com.dorratia.ecm.kittyhawk.core.services.LimitationReachedException;
import com.dorratia.ecm.kittyhawk.dao.manager.DaoManager;
import com.dorratia.ecm.kittyhawk.model.trade.SalesOrder;
import com.dorratia.ecm.kittyhawk.oms.core.services.OrderDownloadResult;
import com.dorratia.ecm.kittyhawk.oms.core.services.SalesOrderService;
import com.dorratia.ecm.kittyhawk.oms.messages.Messages;
import com.dorratia.ecm.sci.connector.ConnectorListResult;
import com.dorratia.ecm.sci.connector.ISciConnector;
import com.dorratia.ecm.sci.exceptions.SciAuthenticationException;
import com.dorratia.ecm.sci.exceptions.SciException;
import com.dorratia.solarrcp.core.service.BizServiceRegistry;
import com.dorratia.solarrcp.core.ui.notifier.message.MessageStatus;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Widget;

/**
 * Periodically re-downloads the shop's unpaid orders and saves them into the local database.
 */
public class UnpaidOrderSyncJob extends ShopSyncJob
{

	/**
	 * Looked up once per job instance and reused by every run, even though each run's finally
	 * block calls release on it when it is an IThreadLocalResource.
	 */
	SalesOrderService salesOrderService = (SalesOrderService) BizServiceRegistry.get("com.dorratia.ecm.oms.SalesOrderService");

	public UnpaidOrderSyncJob(String name, int shopId)
	{
		super(name, shopId);
	}

	@Override
	protected IStatus run(IProgressMonitor monitor)
	{
		ISciConnector con = null;
		try
		{
			con = this.createConnector();
		} catch (UAException e1)
		{
			showPopup(new MessageStatus(IStatus.ERROR, "com.dorratia.ecm.kittyhawk", this.getName(), Messages.getMessage("FailToCreateConnector")
					+ e1.getMessage()));
			// Returns without scheduling again, so a failure to create the connector stops the
			// periodic sync for good.
			return Status.CANCEL_STATUS;
		}

		// A null connector is not treated as an error: the job retries after the default interval,
		// and the finally block below is never reached on this path.
		if (con == null)
		{
			this.schedule(ShopSyncJob.DEFAULT_INTERVAL_MS);
			return Status.OK_STATUS;
		}

		try
		{
			List<SalesOrder> orders = this.salesOrderService.findUnpaidOrders(getShop());
			if (orders.size() > 0)
			{

				// The array keeps one slot per order, and orders without an external code leave
				// their slot null; for example, codes A, empty and C give [A, null, C].
				String[] extOrderCodes = new String[orders.size()];
				for (int i = 0; i < orders.size(); i++)
				{
					SalesOrder so = orders.get(i);
					String extCode = so.getExtOrderCode();
					if (!StringUtil.isEmptyOrNull(extCode))
					{
						extOrderCodes[i] = extCode;
					}
				}

				ConnectorListResult result = con.getSalesOrderList(extOrderCodes, true, monitor);
				// Nothing is saved when the connector returns no orders.
				if (result.getTotalCount() > 0)
				{
					List<SalesOrder> saleslist = result.getResult();
					OrderDownloadResult downloadResult = this.salesOrderService.saveOrders(saleslist, getShop());
					// Only a save that changes something is announced; an unchanged save stays
					// silent.
					if (!downloadResult.isUnchanged())
					{
						showPopup(new MessageStatus(IStatus.OK, "com.dorratia.ecm.kittyhawk", getName(), downloadResult.getMessage(true)));
					}
				}
			}
		} catch (SciAuthenticationException e)
		{
			showPopup(new MessageStatus(IStatus.ERROR, "com.dorratia.ecm.kittyhawk", getName(), Messages.getMessage("ShopLoginFailure")));
		} catch (SciException e)
		{
			showPopup(new MessageStatus(IStatus.ERROR, "com.dorratia.ecm.kittyhawk", getName(), Messages.getMessage("ShopSyncJob.SciException") + e.getMessage()));
		} catch (InterruptedException e)
		{
			// Ignored; whether to reschedule is decided by the monitor below.
		} catch (LimitationReachedException e)
		{
			showPopup(new MessageStatus(IStatus.WARNING, "com.dorratia.ecm.kittyhawk", getName(),Messages.limitReachedHeading+ Messages.limitReachedMessage));
		} finally
		{
			// Runs on every path once a connector exists, including runtime exceptions that are
			// not caught above, so the connector, the service and the DAO connection are released
			// after each attempt.
			con.tearDown();

			// Release non-thread safe resources.

			if (salesOrderService instanceof IThreadLocalResource)
			{
				((IThreadLocalResource) salesOrderService).release();
			}
			DaoManager.closeConnection();
		}

		// Also reached after an interrupt, which is swallowed above. A cancelled monitor ends the
		// cycle; otherwise the next run is scheduled with the preference interval.
		if (!monitor.isCanceled())
		{
			this.schedule(this.getUnpaidOrderSyncInterval());
			return Status.OK_STATUS;
		} else
		{

			return Status.CANCEL_STATUS;
		}
	}

	public long getUnpaidOrderSyncInterval()
	{
		// Property sync timer setting
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();

		// Read on every reschedule, so a changed preference applies from the next run; JFace
		// returns 0 when neither a value nor a default is set.
		return store.getLong("unpaidOrderSyncTimer");
	}

	@Override
	public IStatus runJob(Widget widget, IProgressMonitor monitor, boolean inPlace) throws InterruptedException
	{
		// This job does its work in run() directly.
		return null;
	}

}
