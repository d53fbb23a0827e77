/*
 * Static hooks called at workbench startup and before shutdown. postStartup checks a stored
 * marker. On first run it schedules the shop-creation wizard and sets the marker; on later runs it
 * checks for updates instead. Either way it then starts news notification, passing the stored key
 * Base64-encoded, and removes three preference pages. preShutdown records an upgrade in product
 * prefs when both version system properties are set.
 */
package com.dorratia.ecm.kittyhawk.ui;

import com.dorratia.base.swt.dialogs.UAMessageDialog;
import com.dorratia.base.swt.dialogs.UAWizardDialog;
import com.dorratia.core.string.StringUtil;
import com.dorratia.core.web.utils.TextUtil;
import com.dorratia.ecm.kittyhawk.Activator;
import com.dorratia.ecm.kittyhawk.AppConstants;
import com.dorratia.ecm.kittyhawk.LicenseService;
import com.dorratia.ecm.kittyhawk.ui.wizard.welcome.ShopCreationWizard;
import com.dorratia.ecm.kittyhawk.ui.preferences.PreferenceKeys;
import com.dorratia.solarrcp.core.env.ProductPrefs;
import com.dorratia.solarrcp.core.ui.notifier.uanews.UANewsNotificationManager;
import com.dorratia.solarrcp.core.ui.utils.JobRunner;
import com.dorratia.solarrcp.core.ui.utils.RcpUIUtil;
import com.dorratia.solarrcp.p2.update.utils.P2Util;

import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.StorageException;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.PlatformUI;

/**
 * 系统启动期间和退出前调用的控制类
 * 
 */
public class StartupController {

	public static void postStartup() {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();

		// 检查第一次启动的标记，也就是首次安装给用户的提示，建议创建店铺
		if (StringUtil.isEmptyOrNull(store.getString("firstStartupMarker"))) {
			// The marker is written right after this is scheduled, before the wizard opens, so the
			// wizard is not offered again even if it is cancelled.
			JobRunner.runInUIThread(200, RcpUIUtil.getActiveShell(), new Runnable() {
				@Override
				public void run() {
					showCreateStoreWizard();
				}
			});

			// 记录已经显示过向导了， 这样下次启动就可以省略显示这个了
			store.setValue("firstStartupMarker", "firstStartupMarker");
		} else {
			// Update checks run only on starts after the first one.
			checkForUpdates();
		}
		
		sendNewsNotification();

		removeUnwantedPreferencePages();
	}
	
	private static void checkForUpdates() {
		try {		
			// A CoreException is swallowed, so a failed check does not stop news notification or
			// the preference-page cleanup.
			P2Util.checkForUpdates(false);
		} catch (CoreException e) {
		}
	}
	
	private static void sendNewsNotification() {
		// 读取保存的 key，Base64 编码后随新闻通知一起发送
		ISecurePreferences preferences = LicenseService.getSecurePreferences(null);
		// Stays null when no key is stored or reading it fails, and the manager is then built with
		// null.
		String account = null;

		try {
			String key = preferences.get(PreferenceKeys.key, null);
			if (key != null) {
				// getBytes() uses the platform default charset, so the encoded value depends on it
				// for non-ASCII keys.
				account = TextUtil.encodeBytesBase64String(key.getBytes());
			}
		} catch (StorageException e2) {
		} catch (IllegalStateException | IOException e) {
		}
		
		UANewsNotificationManager manager = new UANewsNotificationManager(AppConstants.newsUrl, account);
		manager.startNotification(5000L);
	}

	private static void showCreateStoreWizard() {
		ShopCreationWizard wizard = new ShopCreationWizard();

		// The success message appears only when the wizard finishes with OK. Cancelling shows
		// nothing.
		if (new UAWizardDialog(RcpUIUtil.getActiveShell(), wizard).open() == Window.OK) {
			UAMessageDialog.openInformation(RcpUIUtil.getActiveShell(), "创建店铺成功", null,
					"恭喜！您已经成功地创建了店铺。\n\n接下来，您可以选择【下载订单】（需要保存登录信息），或者【网页提单】（不需要保存登录信息）来导入网店订单。");
		}
	}

	/**
	 * Eclipse / RCP 应用层不需要的偏好节点
	 */
	private static void removeUnwantedPreferencePages() {
		PreferenceManager pm = PlatformUI.getWorkbench().getPreferenceManager();
		// Pages are removed by ID from the workbench preference manager, so the preferences dialog
		// no longer lists these nodes.
		pm.remove("org.eclipse.ui.preferencePages.Workbench");
		pm.remove("org.eclipse.equinox.internal.p2.ui.sdk.scheduler.AutomaticUpdatesPreferencePage");
		pm.remove("org.eclipse.equinox.internal.p2.ui.sdk.ProvisioningPreferencePage");
	}

	/**
	 * 如果产品已升级，记录新旧版本
	 */
	public static boolean preShutdown() {
		final String oldVersion = System.getProperty("p2.oldVersion");
		final String newVersion = System.getProperty("p2.newVersion");

		// The upgrade is recorded only when both properties are present. If either is missing,
		// nothing is recorded.
		if (oldVersion != null && newVersion != null) {
			SafeRunner.run(new ISafeRunnable() {
				@Override
				public void run() throws Exception {
					// 告诉产品本地信息产品己经被更新了
					ProductPrefs.getInstance().productUpgraded(oldVersion, newVersion);
				}

				@Override
				public void handleException(Throwable exception) {
				}
			});
		}
		// Always returns true, whatever happened while recording the upgrade.
		return true;
	}
}
