/*
 * Base class for background jobs that work on one shop, named by shopId. It looks up the shop
 * through ShopService on demand, gets a connector for the shop and logs it in, and records the
 * last download time. It sends status messages to the UI thread, either as popup notifications or,
 * in quiet mode, as dialogs. The default run calls runJob on the Eclipse job thread, though
 * subclasses may override run instead, as the sales order job does. belongsTo lets callers select
 * this job by passing the Shop as the job family.
 */
package com.dorratia.ecm.kittyhawk.oms.job;

import com.dorratia.base.swt.dialogs.UAErrorDialog;
import com.dorratia.base.swt.dialogs.UAMessageDialog;
import com.dorratia.core.lang.UAException;
import com.dorratia.ecm.kittyhawk.ConnectorManager;
import com.dorratia.ecm.kittyhawk.model.trade.Shop;
import com.dorratia.ecm.kittyhawk.oms.core.services.ShopService;
import com.dorratia.ecm.sci.connector.ISciConnector;
import com.dorratia.solarrcp.core.service.BizServiceRegistry;
import com.dorratia.solarrcp.core.ui.notifier.message.MessagePopupUtil;
import com.dorratia.solarrcp.core.ui.notifier.message.MessageStatus;
import com.dorratia.solarrcp.core.ui.utils.JobRunner;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Widget;

/**
 * 
 *         Eclipse Job作为线程执行体，其run方法在后台线程中被执行.
 * 
 */
public abstract class ShopSyncJob extends Job {
	/**
	 * The retry delay in milliseconds: 60 * 1000 = 60,000 ms, one minute. The sales order job uses
	 * it when a connector cannot be acquired. It is public, static and not final, so all
	 * subclasses share one value.
	 */
	public static int DEFAULT_INTERVAL_MS = 60 * 1000;
	private int shopId;
	private ShopService shopService;
    /**
     * Only showStatus reads this; showPopup ignores it.
     */
    private boolean quiet = false;

	/**
	 * @param name
	 *            任务名称，显示在进度信息中
	 */
	public ShopSyncJob(String name, int shopId) {
        // Defaults to non-quiet mode, so showStatus shows popups.
        this(name, shopId, false);
	}

    /**
     * @param name
     *            任务名称，显示在进度信息中
     * @param quiet 为true时，错误和警告以对话框显示；否则以弹出通知显示
     */
    public ShopSyncJob(String name, int shopId, boolean quiet) {
        super(name);
        this.shopId = shopId;
        shopService = (ShopService) BizServiceRegistry.get("com.dorratia.ecm.oms.ShopService");
        this.quiet = quiet;
    }

	@Override
	protected IStatus run(IProgressMonitor monitor) {
        IStatus status;
        try {
            // This runs on the job's background thread, so no leading widget is passed and
            // showInfo is false. An interrupt maps to CANCEL_STATUS rather than to an error.
            status = runJob(null, monitor, false);
        } catch (InterruptedException e) {
            status = Status.CANCEL_STATUS;
        }
		return status;
	}

    /**
     * 子类需要实现这个方法，添加特定任务处理逻辑。
     * @param leading leading Control，用于RCP透传
     * @throws InterruptedException
     */
    public abstract IStatus runJob(Widget leading, IProgressMonitor monitor, boolean showInfo)
            throws InterruptedException;


    /**
     * Lets job manager family queries such as cancel or find pick out this job by Shop. For
     * example, a Shop with id 7 matches a job built with shopId 7. Any other object, or a Shop
     * with a null id, never matches.
     */
    public boolean belongsTo(Object family) {
		if (family instanceof Shop) {
			Shop shop = (Shop) family;
			if (shop.getId() != null) {
				return shop.getId().intValue() == shopId;
			}
		}
		return false;
	}

	protected Shop getShop() {
		// Each call queries ShopService again instead of caching, so callers see the current
		// stored values, such as the last download time.
		return shopService.findById(shopId);
	}

	protected void saveLastSync(Date at) {
		// A null time falls back to the current moment.
		if (at == null) {
			at = new Date();
		}
		shopService.setLastDownloadTime(getShop(), at);
	}

	protected ISciConnector createConnector() throws UAException {
		// The connector is acquired for this shop, keyed by the shop id as a string and by the
		// shop's connector id. A null result is returned as it is; callers treat it as the
		// connector being busy and try later.
		ISciConnector connector = ConnectorManager.getInstance().acquireConnector(
				String.valueOf(shopId),
				getShop().getSciConnectorId());
		if (connector == null) {
			return null;
		}
		// The shop's login name and password go in under the sci.login keys. setUp is called
		// before returning, so callers get a connector that already holds the shop's credentials.
		Map<String, String> connParams = new HashMap<>();
		connParams.put("sci.login.name", getShop().getLoginId());
		connParams.put("sci.login.pwd", getShop().getLoginPwd());
		connector.setUp(connParams);
		return connector;
	}

    /**
     * A version of createConnector for callers that want no checked exception. Failures are
     * reported through showStatus, and the caller only has to check for null.
     */
    protected ISciConnector createConnectorSafely() {
        ISciConnector connector = null;
        try {
            connector = createConnector();
        } catch (UAException e) {
            showStatus(new MessageStatus(IStatus.ERROR,
                    "com.dorratia.ecm.kittyhawk",
                    getName(), "程序出现问题：不能创建与电子商城的连接!\n" + e.getMessage()));
        }

        if (connector == null) {
            showStatus(new MessageStatus(IStatus.WARNING,
                    "com.dorratia.ecm.kittyhawk",
                    getName(), "该店铺有其它的订单下载任务正在执行，不能执行本次订单下载操作，请稍后尝试！"));
        }
        return connector;
    }

    /**
     * In quiet mode, errors open an error dialog and warnings open a warning dialog, while other
     * severities such as OK or INFO are not shown at all. Non-quiet mode shows every status as a
     * popup.
     */
    protected void showStatus(final MessageStatus status) {
        //非静默模式下以弹出通知显示，静默模式下错误和警告以对话框显示
        if (!isQuiet()) {
            showPopup(status);
        } else if (status.getSeverity() == IStatus.ERROR) {
            // Dialogs open through JobRunner.runInUIThread because SWT widgets may only be used
            // from the UI thread, and this method is called from the job thread.
            JobRunner.runInUIThread(null, new Runnable() {
                @Override
                public void run() {
                    UAErrorDialog.openError(null, getName(), "订单下载出现错误", status);
                }
            });
        } else if (status.getSeverity() == IStatus.WARNING) {
            JobRunner.runInUIThread(null, new Runnable() {
                @Override
                public void run() {
                    UAMessageDialog.openWarning(null, getName(), null, status.getMessage());
                }
            });
        }
    }

    protected void showPopup(final MessageStatus status) {
        // Always passes the popup to the UI thread, whatever the quiet setting is.
        JobRunner.runInUIThread(null, new Runnable() {
            @Override
            public void run() {
                MessagePopupUtil.showPopup(status);
            }
        });
    }

    protected boolean isQuiet() {
        return quiet;
    }
}
