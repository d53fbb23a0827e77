/*
 * Starts one Equinox framework per JVM and runs test methods inside it, so that they load classes
 * the way the bundle would. The first call to getBundle does all the setup. It wipes
 * target/osgi-test and sets the framework properties. It installs the Eclipse runtime and xstream
 * jars of the test class path as bundles. It merges the program's class folders and com.dorratia
 * jars into one folder bundle with a generated manifest, then starts every bundle. run loads the
 * test class through that bundle and invokes the named method reflectively. The static testBundle
 * and installFolder are shared by all later calls, so getInstallFolder returns null until the
 * first run.
 */
package com.dorratia.reporting.templates;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;
import org.osgi.framework.wiring.BundleWiring;

/**
 * Test helper: the template repository needs a running platform (extension registry, install
 * location, bundle entries). This starts Equinox once with the Eclipse runtime bundles of the test
 * class path and one bundle "com.dorratia.reporting.templates" made of this repository's classes
 * (and the other program classes of the class path), its plugin.xml and its built-in templates.
 * Test bodies run inside it through {@link #run}; libraries that are no bundle here (JasperReports,
 * JUnit) come from the class path.
 */
public final class OsgiTestPlatform {

	/**
	 * Set once by getBundle under the class lock; every later run reuses the same running
	 * framework.
	 */
	private static Bundle testBundle;

	/**
	 * Assigned inside getBundle, so it stays null until run has been called at least once.
	 */
	private static File installFolder;

	private OsgiTestPlatform() {
	}

	/**
	 * Runs the public static no-argument method of the class inside the platform.
	 */
	public static void run(Class<?> testClass, String method) throws Throwable {
		Thread thread = Thread.currentThread();
		// Saved so the finally block can restore the caller's loader even when the test method
		// throws.
		ClassLoader contextLoader = thread.getContextClassLoader();
		Bundle bundle = getBundle();
		// as the platform's context finder would: class names resolve to the bundle's classes
		thread.setContextClassLoader(bundle.adapt(BundleWiring.class).getClassLoader());
		try {
			// The class comes from the bundle's copy rather than the class path copy; the method
			// must be public, static and take no arguments, since invoke gets a null target.
			bundle.loadClass(testClass.getName()).getMethod(method).invoke(null);
		} catch (InvocationTargetException e) {
			// Unwraps the reflective wrapper so JUnit sees the test's own assertion error or
			// exception.
			throw e.getCause();
		} finally {
			thread.setContextClassLoader(contextLoader);
		}
	}

	/**
	 * The platform install folder, where saved templates go; emptied by {@link #cleanInstallFolder}.
	 */
	public static File getInstallFolder() {
		return installFolder;
	}

	public static void cleanInstallFolder() throws IOException {
		// Only the reporting_templates subfolder is removed; the rest of the install area stays.
		delete(new File(installFolder, "reporting_templates").toPath());
	}

	private static synchronized Bundle getBundle() throws Exception {
		if (testBundle != null) {
			return testBundle;
		}
		// under the module's target folder, made anew for each test run
		Path work = new File("target/osgi-test").getAbsoluteFile().toPath();
		// Clears the configuration, workspace and bundle folders left by an earlier run, so no
		// cached framework state is reused.
		delete(work);
		installFolder = work.resolve("install").toFile();
		Map<String, String> props = new HashMap<String, String>();
		props.put("osgi.parentClassloader", "app");
		// libraries that are no bundle here come from the class path; the program's own classes never do
		props.put("osgi.compatibility.bootdelegation", "false");
		// Packages listed here are loaded from the parent (application) class loader instead of
		// being resolved through bundle wiring.
		props.put("org.osgi.framework.bootdelegation", "sun.*,net.sf.jasperreports.*,org.junit,org.junit.*,junit.*,org.hamcrest,org.hamcrest.*,"
				+ "org.eclipse.gef,org.eclipse.gef.*,org.eclipse.draw2d,org.eclipse.draw2d.*,org.eclipse.jface.*,org.eclipse.swt,org.eclipse.swt.*");
		props.put("osgi.install.area", installFolder.toURI().toString());
		props.put("osgi.configuration.area", work.resolve("configuration").toString());
		props.put("osgi.instance.area", work.resolve("workspace").toString());
		// Uses the first FrameworkFactory that ServiceLoader finds; with none on the class path,
		// next() throws NoSuchElementException.
		Framework framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(props);
		framework.start();
		BundleContext context = framework.getBundleContext();
		Path host = work.resolve("bundle");
		Files.createDirectories(host.resolve("META-INF"));
		// Surefire's own class path property is read first, falling back to java.class.path when
		// it is not set.
		String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
		for (String entry : classPath.split(File.pathSeparator)) {
			File file = new File(entry);
			String name = file.getName();
			// Only these jars become separate bundles; for example
			// "org.eclipse.core.runtime-3.2.jar" matches, because the version follows the dash.
			if (name.matches("org\\.eclipse\\.(equinox\\.(common|registry|preferences|app)|core\\.(runtime|jobs|contenttype))-.*\\.jar|org\\.osgi\\.service\\.prefs-.*\\.jar|xstream-.*\\.jar")) {
				context.installBundle(file.toURI().toString());
			} else if (file.isDirectory() && file.getParentFile().getName().equals("target")) {
				copyTree(file.toPath(), host);
			} else if (name.startsWith("com.dorratia.") && name.endsWith(".jar")) {
				copyJar(file, host);
			}
		}
		// Written after all copying, so it replaces any META-INF/MANIFEST.MF that a class folder
		// brought along (copyTree does not skip META-INF).
		Files.write(host.resolve("META-INF/MANIFEST.MF"), ("Manifest-Version: 1.0\nBundle-ManifestVersion: 2\n"
				+ "Bundle-SymbolicName: com.dorratia.reporting.templates;singleton:=true\nBundle-Version: 1.0.0\n"
				+ "Require-Bundle: org.eclipse.core.runtime, xstream\nDynamicImport-Package: *\n").getBytes(StandardCharsets.UTF_8));
		testBundle = context.installBundle(host.toUri().toString());
		// Starting happens only after every install, so resolution sees all bundles together.
		for (Bundle bundle : context.getBundles()) {
			bundle.start();
		}
		return testBundle;
	}

	/**
	 * Copies program classes and resources; plugin.xml only from the templates repository (the one
	 * beside its built-in template list).
	 */
	private static void copyTree(Path from, Path to) throws IOException {
		// A folder that holds reporting_templates keeps its plugin.xml; plugin.xml files from
		// other folders are skipped, so only one lands at the host root.
		boolean repository = Files.exists(from.resolve("reporting_templates"));
		try (Stream<Path> files = Files.walk(from)) {
			// The cast lets a for-each loop walk the stream, so Files.copy can throw IOException
			// straight out; a lambda could not do that.
			for (Path file : (Iterable<Path>) files::iterator) {
				String relative = from.relativize(file).toString();
				// Directories are not copied themselves; the parent folders are created on demand
				// below.
				if (Files.isRegularFile(file) && (repository || !relative.equals("plugin.xml"))) {
					Path target = to.resolve(relative);
					Files.createDirectories(target.getParent());
					Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}

	private static void copyJar(File jar, Path to) throws IOException {
		try (JarFile jarFile = new JarFile(jar)) {
			// Here the repository is recognised by the "reporting_templates/" directory entry of
			// the jar.
			boolean repository = jarFile.getEntry("reporting_templates/") != null;
			for (Enumeration<JarEntry> entries = jarFile.entries(); entries.hasMoreElements();) {
				JarEntry entry = entries.nextElement();
				String name = entry.getName();
				// META-INF entries are skipped, so no jar manifest or signature file reaches the
				// host folder.
				if (!entry.isDirectory() && !name.startsWith("META-INF/") && (repository || !name.equals("plugin.xml"))) {
					Path target = to.resolve(name);
					Files.createDirectories(target.getParent());
					try (InputStream in = jarFile.getInputStream(entry)) {
						Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
					}
				}
			}
		}
	}

	private static void delete(Path path) throws IOException {
		if (Files.exists(path)) {
			try (Stream<Path> files = Files.walk(path)) {
				// Reverse path order puts children before their parents, so each folder is already
				// empty when it is deleted; the boolean result of each delete is not checked.
				files.sorted((a, b) -> b.compareTo(a)).forEach(p -> p.toFile().delete());
			}
		}
	}
}
