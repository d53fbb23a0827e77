/*
 * Starts a local HTTP server that serves one news item, points the notifier at it through a system
 * property, and runs a real workbench whose postStartup polls at once. After each "News
 * notification" job, a job-change listener records and closes any popup titled with the news. It
 * then either starts a second notifier or closes the workbench, so exactly two polls happen.
 * Afterwards the test checks both requests, the single popup and the last news saved in the
 * instance preferences.
 */
package com.dorratia.ecm.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorratia.solarrcp.core.ui.notifier.uanews.UANewsNotificationManager;
import com.dorratia.solarrcp.core.utils.RcpEnvUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.junit.Test;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceRegistration;

/** The news notifier, pointed at the test's news server, pops up a news in a running workbench, and the same news once only. */
public class NewsNotificationTest {

	@Test
	public void newsPoppedUpOnceAndNotAgainOnTheNextPoll() throws Exception {
		// asked is filled on the HTTP server's threads, hence the synchronized list; popups is
		// only touched on the UI thread.
		List<String> asked = Collections.synchronizedList(new ArrayList<>()), popups = new ArrayList<>();
		byte[] news = "Spring sale\nTemplates for 5 more carriers.\n".getBytes(StandardCharsets.UTF_8);
		// Port 0 lets the system pick a free port, which is read back to build the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/news", ex -> { // the news, with the account the notifier sends
			// Each request appends its query, one entry per poll; the final assertion expects
			// exactly two.
			asked.add(ex.getRequestURI().getQuery()); ex.sendResponseHeaders(200, news.length); ex.getResponseBody().write(news); ex.close(); });
		server.start();
		System.setProperty(UANewsNotificationManager.NEWS_URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort() + "/news");
		// the workbench reads its arguments from an application context, registered here as an application launch would
		ServiceRegistration<?> app = FrameworkUtil.getBundle(getClass()).getBundleContext().registerService(IApplicationContext.class.getName(),
				Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IApplicationContext.class }, (p, m, a) -> m.getName().equals("getArguments")
						? Collections.singletonMap(IApplicationContext.APPLICATION_ARGS, new String[0]) : m.getName().equals("hashCode") ? 0 : m.getName().equals("equals") ? p == a[0] : null), null);
		Display display = Display.getDefault();
		JobChangeAdapter polled = new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				if (event.getJob().getName().equals("News notification"))
					display.asyncExec(() -> { // after the notifier's own asyncExec
						for (Shell s : display.getShells())
							if (s.getText().equals("Spring sale")) {
								// Child 2 of the popup shell is taken as the label that holds the
								// news body.
								popups.add(s.getText() + "|" + ((Label) s.getChildren()[2]).getText());
								s.dispose();
							}
						if (asked.size() == 1) // as at the program's next start: a new notifier, the same saved last news
							new UANewsNotificationManager(null, "seller one").startNotification(0);
						else
							PlatformUI.getWorkbench().close();
					});
			}
		};
		// The listener hears every job of the job manager, so it filters by name and is removed in
		// the finally block.
		Job.getJobManager().addJobChangeListener(polled);
		try {
			PlatformUI.createAndRunWorkbench(display, new WorkbenchAdvisor() {
				public String getInitialWindowPerspectiveId() { return null; } // a window without perspective
				public void postStartup() { // the program polls 5 s after start-up; here at once, within a time limit
					new UANewsNotificationManager(null, "seller one").startNotification(0);
					// The 12-second timer closes the workbench even if a poll never finishes, so
					// createAndRunWorkbench always returns.
					display.timerExec(12000, () -> { if (PlatformUI.isWorkbenchRunning()) PlatformUI.getWorkbench().close(); });
				}
			});
		} finally {
			// Cleanup runs even on failure, so the registration, the server and the property do
			// not leak into other tests.
			Job.getJobManager().removeJobChangeListener(polled);
			app.unregister();
			server.stop(0);
			System.clearProperty(UANewsNotificationManager.NEWS_URL_PROPERTY);
		}
		assertEquals("[account=seller+one, account=seller+one]", asked.toString());
		// Only one popup: the second notifier, polling the same news, must not show it again.
		assertEquals("[Spring sale|Templates for 5 more carriers.]", popups.toString());
		// the shown news is saved for the program's next start, not only kept in memory
		File prefs = new File(Platform.getInstanceLocation().getURL().getFile(),
				".metadata/.plugins/org.eclipse.core.runtime/.settings/" + RcpEnvUtil.getProductPreferences().name() + ".prefs");
		// The prefs file is read as ISO-8859-1 so any byte decodes; the key and value searched for
		// are plain ASCII.
		assertTrue(new String(Files.readAllBytes(prefs.toPath()), StandardCharsets.ISO_8859_1).contains("news.last=Spring sale"));
	}
}
