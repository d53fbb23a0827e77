package com.dorratia.ecm.kittyhawk.oms.job;

import com.dorratia.base.swt.dialogs.UAMessageDialog;
import com.dorratia.core.lang.IThreadLocalResource;
import com.dorratia.core.string.StringUtil;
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
import com.dorratia.solarrcp.core.ui.utils.JobRunner;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.swt.widgets.Widget;

/**
 * Re-downloads the contained sales orders from the shop connector and saves them
 * into the local database via the OMS service, on the UI thread if requested.
 */
public class SalesOrderSyncTask extends ShopSyncJob
{
	private List<SalesOrder> salesOrders;

	public SalesOrderSyncTask(String name, int shopId, List<SalesOrder> salesOrders, boolean quiet)
	{
		super(name, shopId, quiet);

		this.salesOrders = salesOrders;
	}

	@Override
	public IStatus runJob(final Widget widget, IProgressMonitor monitor, boolean reportInUI) throws InterruptedException
	{
		// The widget is only needed when saving runs on the UI thread, and it is checked before
		// any connector is opened.
		if(widget == null && reportInUI)
			throw new IllegalArgumentException("Widget can not be null in case persist in UI thread.");

		ISciConnector con = this.createConnectorSafely();

		// No connector means the task is cancelled before the order list is even looked at.
		if(con == null)
			return Status.CANCEL_STATUS;
		
		// A null or empty order list counts as success, with nothing downloaded.
		if(this.salesOrders == null || salesOrders.size()==0) 
		{
			con.tearDown();
			return Status.OK_STATUS;
		}

		// The 100 units are split as 70 for the download, 5 before saving and 25 after saving.
		SubMonitor progress = SubMonitor.convert(monitor, 100);

		// There is one slot per order, so indexes stay aligned with salesOrders; an order with an
		// empty or null code leaves its slot null.
		String[] extOrderCodes = new String[salesOrders.size()];
		for (int i = 0; i < salesOrders.size(); i++)
		{
			SalesOrder so = salesOrders.get(i);
			String extCode = so.getExtOrderCode();
			if (!StringUtil.isEmptyOrNull(extCode))
			{
				extOrderCodes[i] = extCode;
			}
		}

		// Retrieve sales order from remote SCI location, in case getting nothing
		// processing would be skipped;
		// Otherwise saves the result to local database.
		try
		{
			// In case sales order list no change, it should just quit
			final ConnectorListResult result = con.getSalesOrderList(extOrderCodes, true, progress.newChild(70));

			// A total count of zero skips saving, and the task still returns OK.
			if ( result.getTotalCount() > 0)
			{
				progress.worked(5);
				progress.setTaskName("正在存入本地数据库...");

				if (reportInUI)
				{
					// Saves on the widget's UI thread and passes true, so thread-local service and
					// connection resources are kept rather than released there.
					JobRunner.runSyncedInUIThread(widget, new Runnable()
					{
						@Override
						public void run()
						{
							saveSalesOrders(result.getResult(), true);
						}
					});
				} else
				{
					this.saveSalesOrders(result.getResult(), false);
				}
				progress.worked(25);
			}
		} catch (SciAuthenticationException e)
		{
			// Login failures get a fixed message, while other connector errors carry the exception
			// text; either way the task still returns OK.
			showStatus(new MessageStatus(IStatus.ERROR, "com.dorratia.ecm.kittyhawk", getName(),
			                             "登录失败：用户名和密码不匹配，请检查您的店铺设置。"));
		} catch (SciException e)
		{
			showStatus(new MessageStatus(IStatus.ERROR, "com.dorratia.ecm.kittyhawk", getName(), "订单下载过程中发生错误：\n" + e.getMessage()));
		} finally
		{
			// Runs on every exit from the try, including connector errors.
			con.tearDown();
			monitor.done();
		}

		return Status.OK_STATUS;

	}

	/**
	 * Saves the downloaded orders through the OMS service and pops up the outcome: when orders were
	 * added or updated the service's counts at OK level, otherwise a "no change" info. A reached
	 * limit is shown as a dialog and not rethrown. Resources are released only when reportUI is
	 * false.
	 */
	private void saveSalesOrders(final List<SalesOrder> result, boolean reportUI)
	{
		// ------------------------------------------------------------------------------
		// 把从远程订单存入本地，具体情况具体分析，有关OMS业务的在OMS层中处理。
		// ------------------------------------------------------------------------------
		SalesOrderService omsService = (SalesOrderService) BizServiceRegistry.get("com.dorratia.ecm.oms.SalesOrderService");
		try
		{
			OrderDownloadResult saveResult = omsService.saveOrders(result, this.getShop());
			if (!saveResult.isUnchanged())
			{
				showPopup(new MessageStatus(IStatus.OK, "com.dorratia.ecm.kittyhawk", getName(), saveResult.getMessage(false)));
			} else
			{
				showPopup(new MessageStatus(IStatus.INFO, "com.dorratia.ecm.kittyhawk", getName(), "订单更新任务完成 -- 没有发现订单的变化"));
			}
		} catch (LimitationReachedException e)
		{
			JobRunner.runInUIThread(null, new Runnable()
			{
				@Override
				public void run()
				{
					UAMessageDialog.openInformation(null, Messages.limitReachedTitle, null, Messages.limitReachedMessage);
				}
			});
			// The finally block below still runs after this return.
			return;
		} finally
		{
			/* Release non-thread safe resources. */
			if (!reportUI)
			{
				// UI-thread saves keep these resources; only background saves release them.
				if (omsService instanceof IThreadLocalResource)
				{
					((IThreadLocalResource) omsService).release();
				}
				DaoManager.closeConnection();
			}
		}

	}

}
