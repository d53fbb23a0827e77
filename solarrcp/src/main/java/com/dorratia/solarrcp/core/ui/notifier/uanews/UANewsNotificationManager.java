/*
 * Polls a news address every hour in a hidden background job and shows a popup when the text
 * differs from the last one shown. The constructor fixes the address: the system property wins
 * over the given one, and the account is appended. startNotification schedules the job, whose run
 * reads the text, hands it to showNews and reschedules itself. showNews shows the popup on the UI
 * thread and records the shown text in the product preferences, so the same news is not shown
 * again, even after a restart.
 */
package com.dorratia.solarrcp.core.ui.notifier.uanews;

import com.dorratia.solarrcp.core.Activator;
import com.dorratia.solarrcp.core.ui.notifier.message.MessagePopupUtil;
import com.dorratia.solarrcp.core.ui.notifier.message.MessageStatus;
import com.dorratia.solarrcp.core.utils.RcpEnvUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.osgi.service.prefs.BackingStoreException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 定时读取新闻地址, 有新的新闻时弹出显示. 新闻为 UTF-8 文本: 第一行为标题, 其余为内容; 空文本表示没有新闻.
 * 地址可由系统属性 solarrcp.news.url 设置, 否则为构造时给定的地址.
 */
public class UANewsNotificationManager {
	private static Logger logger = LoggerFactory.getLogger(UANewsNotificationManager.class);

	/** 系统属性: 新闻地址 */
	public static final String NEWS_URL_PROPERTY = "solarrcp.news.url";

	/** 两次读取之间的毫秒数 */
	public static final long POLL_INTERVAL = 60 * 60 * 1000L;

	/** 偏好设置: 最后显示的新闻 */
	private static final String KEY_LAST_NEWS = "news.last";

	private final String url;

	/**
	 * The job reschedules itself after every run, including one that failed with IOException, so
	 * polling goes on once started.
	 */
	private final Job job = new Job("News notification") {
		@Override
		protected IStatus run(IProgressMonitor monitor) {
			try {
				showNews(readNews());
			} catch (IOException e) {
				logger.info("No news from " + url + ": " + e);
			}
			schedule(POLL_INTERVAL);
			return Status.OK_STATUS;
		}
	};

	/**
	 * @param url
	 *          新闻地址
	 * @param account
	 *          用户帐号, 作为参数 account 随请求发送, 可为 null
	 */
	public UANewsNotificationManager(String url, String account) {
		// The system property overrides the constructor's address. If both are null, the address
		// stays null and startNotification does nothing.
		String address = System.getProperty(NEWS_URL_PROPERTY, url);
		if (address != null && account != null) {
			// A question mark is added when the address has no query yet, otherwise an ampersand.
			// The account is URL-encoded, so a b is sent as a+b.
			address += (address.contains("?") ? "&" : "?") + "account=" + URLEncoder.encode(account, StandardCharsets.UTF_8);
		}
		this.url = address;
		// A system job is not shown in the progress view.
		job.setSystem(true);
	}

	/** delay 毫秒后开始读取新闻 */
	public void startNotification(long delay) {
		// The address is checked here, not in run, so the job is never scheduled without one.
		if (url == null || url.isEmpty()) {
			logger.info("News notification off: no news address");
			return;
		}
		logger.info("News notification from " + url + " in " + delay + " ms");
		job.schedule(delay);
	}

	private String readNews() throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// Ten-second timeouts keep an unreachable server from holding the job.
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		// An HTTP error status makes getInputStream throw IOException, which run logs and treats
		// as no news. The whole body is read and trimmed, so whitespace-only text counts as empty.
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
		} finally {
			connection.disconnect();
		}
	}

	/** 弹出与上次不同的新闻 */
	private void showNews(final String news) {
		final IEclipsePreferences prefs = RcpEnvUtil.getProductPreferences();
		// The whole trimmed text is compared with the stored one, so any change in title or body
		// shows again. Nothing is shown while the workbench is not running.
		if (news.isEmpty() || news.equals(prefs.get(KEY_LAST_NEWS, null)) || !PlatformUI.isWorkbenchRunning()) {
			return;
		}
		// The first line break splits title from body, and trimming drops a carriage return, so
		// Notice, CR LF, Text gives the title Notice and the body Text. Without a line break the
		// whole text is the title and the body is empty.
		int lineEnd = news.indexOf('\n');
		final String title = lineEnd < 0 ? news : news.substring(0, lineEnd).trim();
		final String message = lineEnd < 0 ? "" : news.substring(lineEnd + 1).trim();
		Display display = PlatformUI.getWorkbench().getDisplay();
		display.asyncExec(() -> {
			if (!display.isDisposed()) {
				MessagePopupUtil.showPopup(new MessageStatus(IStatus.INFO, Activator.PLUGIN_ID, title, message));
				// The news is recorded only after the popup was shown, so news skipped because the
				// display was disposed is tried again on the next poll. flush writes it to storage
				// so it survives a restart.
				prefs.put(KEY_LAST_NEWS, news);
				try {
					prefs.flush();
				} catch (BackingStoreException e) {
					logger.warn("Unable to save the last news", e);
				}
			}
		});
	}
}
