/*
 * Builds the suite's runners before the suite exists. It finds every bundle jar under ecm.plugins
 * by its manifest, lists them with start flags in osgi.bundles, and starts Equinox inside this JVM
 * on a fresh temporary home. It then starts the test bundle, loads each top-level *Test class of
 * its tests package through that bundle, and wraps each one in a BlockJUnit4ClassRunner. The
 * framework stays up for the JVM's life, and a shutdown hook stops it.
 */
package com.dorratia.ecm.tests.harness;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.junit.runner.Runner;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.Suite;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * Boots Equinox in this JVM with every bundle that product/ gathered plus the test bundle, and runs the test bundle's
 * *Test classes with their own class loader. JUnit itself is handed in from this class path (system.packages.extra),
 * so the runners and the bundle's tests share one JUnit. Each run gets a fresh install area (data/ of the database).
 */
public class OsgiSuite extends Suite {

	public OsgiSuite(Class<?> klass) throws Exception {
		super(klass, runners());
	}

	private static List<Runner> runners() throws Exception {
		File plugins = new File(System.getProperty("ecm.plugins"));
		File testBundle = new File(System.getProperty("ecm.testBundle"));
		File home = Files.createTempDirectory("ecm-osgi-test").toFile();
		StringBuilder bundles = new StringBuilder();
		File[] jars = plugins.listFiles((d, n) -> n.endsWith(".jar"));
		for (File jar : jars) {
			String name = symbolicName(jar);
			// Skips jars with no symbolic name, and skips the framework and launcher jars, which
			// are not listed as bundles here.
			if (name == null || name.equals("org.eclipse.osgi") || name.equals("org.eclipse.equinox.launcher"))
				continue;
			bundles.append("reference:file:").append(jar.getAbsolutePath());
			// These three start at level 2 and core.runtime at the default level, which sets them
			// apart from the rest; every other bundle is only installed. An entry reads like
			// "reference:file:/x/org.apache.felix.scr.jar@2:start,".
			if (name.equals("org.apache.felix.scr") || name.equals("org.eclipse.equinox.common") || name.equals("org.eclipse.equinox.event"))
				bundles.append("@2:start");
			else if (name.equals("org.eclipse.core.runtime"))
				bundles.append("@start");
			bundles.append(',');
		}
		// The test bundle comes last, with no trailing comma and no start flag; it is started
		// explicitly once found.
		bundles.append("reference:file:").append(testBundle.getAbsolutePath());
		Map<String, String> props = new HashMap<>();
		props.put("osgi.bundles", bundles.toString());
		props.put("osgi.bundles.defaultStartLevel", "4");
		props.put("osgi.install.area", home.toURI().toString());
		props.put("osgi.configuration.area", new File(home, "configuration").toURI().toString());
		props.put("osgi.instance.area", new File(home, "workspace").toURI().toString());
		// The configuration area starts with no cached bundle state.
		props.put("osgi.clean", "true");
		props.put("eclipse.ignoreApp", "true");
		// No application is run, and the framework keeps running after startup returns, so the
		// tests can use it.
		props.put("osgi.noShutdown", "true");
		// The system bundle exports the class path's JUnit and Hamcrest, so runners and tests
		// share the same classes.
		props.put("org.osgi.framework.system.packages.extra", "org.junit,org.junit.runner,org.hamcrest");
		EclipseStarter.setInitialProperties(props);
		BundleContext context = EclipseStarter.startup(new String[] { "-consoleLog" }, null);
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			try {
				EclipseStarter.shutdown();
			} catch (Exception e) {
				// the JVM ends anyway
			}
		}));
		// If the test bundle is not installed, tests stays null and start() throws
		// NullPointerException.
		Bundle tests = null;
		for (Bundle b : context.getBundles())
			if ("com.dorratia.ecm.tests".equals(b.getSymbolicName()))
				tests = b;
		tests.start();
		List<Runner> runners = new ArrayList<>();
		// Only direct entries of the package are listed.
		// "com/dorratia/ecm/tests/WaybillPrintTest.class" loses its six-character ".class" and
		// becomes "com.dorratia.ecm.tests.WaybillPrintTest"; sub-directory entries end in "/" and
		// are skipped.
		Enumeration<String> entries = tests.getEntryPaths("/com/dorratia/ecm/tests/");
		List<String> names = new ArrayList<>();
		while (entries != null && entries.hasMoreElements()) {
			String path = entries.nextElement();
			if (path.endsWith("Test.class"))
				names.add(path.substring(0, path.length() - 6).replace('/', '.'));
		}
		// Natural order, so the runners always run in the same order.
		names.sort(null);
		for (String name : names)
			runners.add(new BlockJUnit4ClassRunner(tests.loadClass(name)));
		return runners;
	}

	private static String symbolicName(File jar) throws Exception {
		try (JarFile j = new JarFile(jar)) {
			if (j.getManifest() == null)
				return null;
			String value = j.getManifest().getMainAttributes().getValue("Bundle-SymbolicName");
			// Drops directives such as ";singleton:=true" and keeps the name before the first
			// semicolon.
			return value == null ? null : value.split(";")[0].trim();
		}
	}
}
