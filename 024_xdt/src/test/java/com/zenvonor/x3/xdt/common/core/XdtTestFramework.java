package com.zenvonor.x3.xdt.common.core;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.stream.Stream;

import org.eclipse.osgi.launch.EquinoxFactory;
import org.osgi.framework.Bundle;
import org.osgi.framework.launch.Framework;

/**
 * An Equinox framework with declarative services for the tests of the XDT plug-ins that need their
 * host: the platform bundles come from the test class path; common.core (024, with its plugin.xml)
 * and the plug-ins under test become directory bundles under a temporary folder.
 */
public final class XdtTestFramework {

	/** Platform bundles, each found by a class it holds */
	private static final String[] PLATFORM = { "org.eclipse.core.runtime.IProgressMonitor", "org.eclipse.core.runtime.jobs.Job",
			"org.eclipse.core.runtime.IExtensionRegistry", "org.eclipse.core.runtime.preferences.InstanceScope",
			"org.osgi.service.prefs.Preferences", "org.eclipse.core.runtime.content.IContentTypeManager",
			"org.eclipse.equinox.app.IApplication", "org.eclipse.core.runtime.Platform", "org.eclipse.core.expressions.Expression",
			"org.eclipse.core.filesystem.EFS", "org.eclipse.core.resources.ResourcesPlugin",
			"org.eclipse.equinox.security.storage.ISecurePreferences", "org.eclipse.core.net.proxy.IProxyService",
			"org.osgi.service.event.Event", "org.osgi.util.function.Function", "org.osgi.util.promise.Promise",
			"org.osgi.service.component.ComponentContext", "org.apache.felix.scr.info.ScrInfo" };

	public final Framework framework;
	private final Path dir;
	private final List<Bundle> platform = new ArrayList<Bundle>();
	private final String commonCore;

	/**
	 * Starts the framework, installs the platform bundles and makes the common.core bundle.
	 * @param dir folder of the framework storage, the workspace and the bundles made
	 * @param secure whether the secure storage lies in dir and boot delegation is on (the connector's runs)
	 */
	public XdtTestFramework(Path dir, boolean secure) throws Exception {
		this.dir = dir;
		Map<String, String> props = new HashMap<String, String>();
		props.put("org.osgi.framework.storage", dir.resolve("fw").toString());
		// The storage under dir is emptied on the first init, so bundles left by an earlier run in
		// the same folder are not reused.
		props.put("org.osgi.framework.storage.clean", "onFirstInit");
		props.put("osgi.instance.area", dir.resolve("ws").toUri().toString());
		props.put("osgi.user.area", dir.resolve("user").toUri().toString());
		if (secure) {
			props.put("eclipse.keyring", dir.resolve("secure_storage").toString());
			props.put("osgi.compatibility.bootdelegation", "true");
		}
		// The framework starts no application; the tests drive the bundles themselves.
		props.put("eclipse.ignoreApp", "true");
		framework = new EquinoxFactory().newFramework(props);
		framework.start();
		for (String c : PLATFORM) {
			// The reference: location installs the jar in place, without copying it into the
			// framework storage.
			platform.add(framework.getBundleContext().installBundle("reference:" + platformJar(c).toURI()));
		}
		// The locations are each copied once, even where two of these classes share a jar.
		commonCore = makeBundle("com.zenvonor.x3.xdt.common.core", "com.zenvonor.x3.xdt.internal.common.core.X3CommonCore",
				"org.eclipse.core.runtime,org.eclipse.core.resources,org.eclipse.equinox.security,org.eclipse.core.net",
				locations("com.zenvonor.x3.xdt.internal.common.core.X3CommonCore", "com.turbomanage.httpclient.BasicHttpClient",
						"org.json.JSONObject", "com.fasterxml.jackson.databind.ObjectMapper", "com.fasterxml.jackson.core.JsonFactory",
						"com.fasterxml.jackson.annotation.JsonProperty"),
				new File("../024_xdt/plugin.xml"));
		// the helper programs x3/*.src are read at the bundle's root, as in common.core's jar
		File classes = locations("com.zenvonor.x3.xdt.internal.common.core.X3CommonCore").get(0);
		// The bundle folder is dir/<symbolic name>, as makeBundle makes it.
		Path x3 = dir.resolve("com.zenvonor.x3.xdt.common.core").resolve("x3");
		if (classes.isDirectory()) {
			copy(classes.toPath().resolve("x3"), x3);
		} else {
			// Opens the jar as a zip file system so the x3 folder inside it can be walked like a
			// directory.
			try (FileSystem jar = FileSystems.newFileSystem(classes.toPath())) {
				copy(jar.getPath("x3"), x3);
			}
		}
	}

	/**
	 * Starts the platform, common.core and the connector (025), and installs the scenario bundle that requires them.
	 * @param pluginXml the connector's plugin.xml, or null
	 * @param scenario symbolic name of the scenario bundle
	 * @param classes classes whose jars and class folders the scenario bundle holds
	 * @return the scenario bundle
	 */
	public Bundle startConnector(File pluginXml, String scenario, String... classes) throws Exception {
		// Without an activator the scenario bundle exports nothing and has no lazy activation
		// policy.
		return startConnector(pluginXml, scenario, null, null, classes);
	}

	/**
	 * As above, the scenario bundle being a plug-in with its activator and plugin.xml (or null).
	 */
	public Bundle startConnector(File pluginXml, String scenario, String activator, File scenarioXml, String... classes)
			throws Exception {
		String connector = makeBundle("com.zenvonor.x3.xdt.connector", "com.zenvonor.x3.xdt.connector.XdtConnectorPlugin",
				"org.eclipse.core.runtime,com.zenvonor.x3.xdt.common.core",
				locations("com.zenvonor.x3.xdt.connector.XdtConnectorManager", "com.ixvodex.util.json.JSONObject"), pluginXml);
		String test = makeBundle(scenario, activator,
				"org.eclipse.core.runtime,org.eclipse.core.resources,com.zenvonor.x3.xdt.common.core,com.zenvonor.x3.xdt.connector",
				locations(classes), scenarioXml);
		// common.core must be installed before the connector starts, since the connector's
		// Require-Bundle names it.
		start();
		install(connector).start(Bundle.START_TRANSIENT);
		// The scenario bundle is only installed; loading a class from it resolves it.
		return install(test);
	}

	/**
	 * Starts declarative services first (the content type manager and the workspace are components), then the
	 * other platform bundles by their activation policy, then common.core.
	 * @param eager symbolic names of platform bundles started at once
	 */
	public void start(String... eager) throws Exception {
		for (Bundle b : platform) {
			if ("org.apache.felix.scr".equals(b.getSymbolicName())) {
				b.start(Bundle.START_TRANSIENT);
			}
		}
		for (Bundle b : platform) {
			// Fragments cannot be started, and declarative services is already active from the
			// loop above.
			if (b.getHeaders().get("Fragment-Host") == null && b.getState() != Bundle.ACTIVE) {
				// Bundles not named in eager start by their policy: a lazy one activates on the
				// first class loaded from it.
				b.start(Arrays.asList(eager).contains(b.getSymbolicName()) ? Bundle.START_TRANSIENT
						: Bundle.START_TRANSIENT | Bundle.START_ACTIVATION_POLICY);
			}
		}
		// Installing a location that is already installed returns the existing bundle, so start
		// can run more than once.
		install(commonCore).start(Bundle.START_TRANSIENT);
	}

	public Bundle install(String location) throws Exception {
		return framework.getBundleContext().installBundle(location);
	}

	public void stop() throws Exception {
		framework.stop();
		// Waits at most 20 s for the framework to stop.
		framework.waitForStop(20000);
	}

	/** The class folders and jars holding the classes, each once */
	public static List<File> locations(String... classNames) throws Exception {
		List<File> files = new ArrayList<File>();
		for (String c : classNames) {
			// The code source is the class folder or jar the class was loaded from; a class not on
			// the class path throws.
			File f = new File(Class.forName(c).getProtectionDomain().getCodeSource().getLocation().toURI());
			if (!files.contains(f)) {
				files.add(f);
			}
		}
		return files;
	}

	/** The jar holding a class that is a bundle of its own (osgi.cmpn/osgi.core hold copies) */
	private static File platformJar(String className) throws Exception {
		// The first jar found is returned when none carries a symbolic name other than osgi.cmpn
		// or osgi.core.
		File first = null;
		for (Enumeration<URL> e = XdtTestFramework.class.getClassLoader().getResources(className.replace('.', '/') + ".class"); e
				.hasMoreElements();) {
			String url = e.nextElement().toString();
			// Classes found in folders are skipped; only jars can be installed as platform
			// bundles.
			if (!url.startsWith("jar:file:")) {
				continue;
			}
			// For example "jar:file:/m2/a.jar!/org/x/Y.class" gives the file URI "file:/m2/a.jar".
			File jar = new File(new URI(url.substring(4, url.indexOf("!/"))));
			first = first == null ? jar : first;
			try (JarFile j = new JarFile(jar)) {
				String bsn = j.getManifest() == null ? null : j.getManifest().getMainAttributes().getValue("Bundle-SymbolicName");
				// Plain jars without a symbolic name are skipped, as are the osgi.cmpn and
				// osgi.core aggregates that hold copies.
				if (bsn != null && !bsn.startsWith("osgi.cmpn") && !bsn.startsWith("osgi.core")) {
					return jar;
				}
			}
		}
		return first;
	}

	/** A directory bundle whose class path is a copy of the given jars and class folders (exported if it has an activator) */
	public String makeBundle(String name, String activator, String requires, List<File> entries, File pluginXml) throws IOException {
		Path bundle = dir.resolve(name);
		Files.createDirectories(bundle.resolve("META-INF"));
		List<String> cp = new ArrayList<String>();
		TreeSet<String> packages = new TreeSet<String>();
		for (File f : entries) {
			// Entries are numbered in order: a jar, then a folder, give cp0.jar and cp1/.
			String entry = "cp" + cp.size() + (f.isDirectory() ? "/" : ".jar");
			copy(f.toPath(), bundle.resolve(entry));
			cp.add(entry);
			packages(f, packages);
		}
		if (pluginXml != null) {
			// No REPLACE_EXISTING here: a second bundle of the same name in the same dir fails
			// once a plugin.xml is in it.
			Files.copy(pluginXml.toPath(), bundle.resolve("plugin.xml"));
		}
		Manifest mf = new Manifest();
		Attributes a = mf.getMainAttributes();
		a.put(Attributes.Name.MANIFEST_VERSION, "1.0");
		a.putValue("Bundle-ManifestVersion", "2");
		// A bundle that contributes extensions through plugin.xml must be a singleton for the
		// registry to read it.
		a.putValue("Bundle-SymbolicName", name + ";singleton:=true");
		a.putValue("Bundle-Version", "1.0.0");
		a.putValue("Bundle-ClassPath", String.join(",", cp));
		a.putValue("Require-Bundle", requires);
		// Only bundles with an activator export their packages; the scenario bundle without one
		// exports nothing.
		if (activator != null) {
			a.putValue("Export-Package", String.join(",", packages));
			a.putValue("Bundle-Activator", activator);
			// The activator runs on the first class load, matching START_ACTIVATION_POLICY in
			// start.
			a.putValue("Bundle-ActivationPolicy", "lazy");
		}
		try (OutputStream out = Files.newOutputStream(bundle.resolve("META-INF/MANIFEST.MF"))) {
			mf.write(out);
		}
		return bundle.toUri().toString();
	}

	private static void copy(Path from, Path to) throws IOException {
		if (!Files.isDirectory(from)) {
			Files.copy(from, to, StandardCopyOption.REPLACE_EXISTING);
			return;
		}
		try (Stream<Path> walk = Files.walk(from)) {
			for (Path p : (Iterable<Path>) walk::iterator) {
				// The relative path goes through a string because a path from a zip file system
				// cannot be resolved against a default file system path.
				Path target = to.resolve(from.relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(target);
				} else {
					Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}

	private static void packages(File f, TreeSet<String> packages) throws IOException {
		if (f.isDirectory()) {
			try (Stream<Path> walk = Files.walk(f.toPath())) {
				// A class in the default package has no parent and adds no package.
				walk.filter(p -> p.toString().endsWith(".class")).map(p -> f.toPath().relativize(p).getParent())
						.filter(p -> p != null).forEach(p -> packages.add(p.toString().replace(File.separatorChar, '.')));
			}
			return;
		}
		try (JarFile jar = new JarFile(f)) {
			for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements();) {
				String n = e.nextElement().getName();
				// For example "org/json/JSONObject.class" adds org.json; default-package classes
				// and entries under META-INF add nothing.
				if (n.endsWith(".class") && n.indexOf('/') > 0 && !n.startsWith("META-INF")) {
					packages.add(n.substring(0, n.lastIndexOf('/')).replace('/', '.'));
				}
			}
		}
	}
}
