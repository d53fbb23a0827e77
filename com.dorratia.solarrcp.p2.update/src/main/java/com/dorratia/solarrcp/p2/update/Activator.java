/*
 * Plugin activator that keeps a static instance for getDefault and log. On start it adds the
 * update site from the solarrcp.p2.updateSite system property to the running p2 agent's metadata
 * and artifact repository managers. When the property is unset, nothing is added. Problems are
 * logged rather than thrown, so start itself does not fail because of them.
 */
package com.dorratia.solarrcp.p2.update;

import java.net.URI;
import java.net.URISyntaxException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.repository.artifact.IArtifactRepositoryManager;
import org.eclipse.equinox.p2.repository.metadata.IMetadataRepositoryManager;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * p2升级插件. 启动时把升级站点(系统属性 solarrcp.p2.updateSite, 一个 file: 或 http: 地址)加入 p2 的仓库.
 */
public class Activator extends AbstractUIPlugin {
	public static final String PLUGIN_ID = "com.dorratia.solarrcp.p2.update";

	/** 系统属性: 升级站点地址 */
	public static final String UPDATE_SITE_PROPERTY = "solarrcp.p2.updateSite";

	private static Activator plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Set before addUpdateSite so that warnings logged there reach the plugin log.
		plugin = this;
		addUpdateSite(context, System.getProperty(UPDATE_SITE_PROPERTY));
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// Cleared first, so log calls made during or after stop are dropped silently.
		plugin = null;
		super.stop(context);
	}

	public static Activator getDefault() {
		return plugin;
	}

	public static void log(IStatus status) {
		// Without a started plugin there is no log, and the status is discarded.
		if (plugin != null) {
			plugin.getLog().log(status);
		}
	}

	/** 升级站点加入当前 p2 agent 的元数据和构件仓库 */
	private static void addUpdateSite(BundleContext context, String site) {
		if (site == null || site.isEmpty()) {
			return;
		}
		// loading IProvisioningAgent starts p2.core, which registers the agent of eclipse.p2.data.area
		ServiceReference<IProvisioningAgent> ref = context.getServiceReference(IProvisioningAgent.class);
		// Returning here means ungetService is never called with a null reference.
		if (ref == null) {
			log(new Status(IStatus.WARNING, PLUGIN_ID, "No provisioning agent: update site " + site + " not added"));
			return;
		}
		try {
			// A site with an unescaped space or another illegal character fails here, before the
			// agent service is fetched, and is logged as an error.
			URI uri = new URI(site);
			IProvisioningAgent agent = context.getService(ref);
			((IMetadataRepositoryManager) agent.getService(IMetadataRepositoryManager.SERVICE_NAME)).addRepository(uri);
			((IArtifactRepositoryManager) agent.getService(IArtifactRepositoryManager.SERVICE_NAME)).addRepository(uri);
		} catch (URISyntaxException e) {
			log(new Status(IStatus.ERROR, PLUGIN_ID, "Bad update site " + site, e));
		} finally {
			// Runs both after success and after a bad URI, so the reference is always released.
			context.ungetService(ref);
		}
	}
}
