package com.zenvonor.x3.xdt.dltk.console.ui;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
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
 * An Equinox framework for the console's session test: the platform bundles come from the test
 * class path; common.core (024, with its plugin.xml), the connector (025) and the console classes
 * with ConsoleScenario become directory bundles under a temporary folder.
 */
final class ConsoleFramework {

	/** Platform bundles, each found by a class it holds */
	private static final String[] PLATFORM = { "org.eclipse.core.runtime.IProgressMonitor", "org.eclipse.core.runtime.jobs.Job",
			"org.eclipse.core.runtime.IExtensionRegistry", "org.eclipse.core.runtime.preferences.InstanceScope",
			"org.osgi.service.prefs.Preferences", "org.eclipse.core.runtime.content.IContentTypeManager",
			"org.eclipse.equinox.app.IApplication", "org.eclipse.core.runtime.Platform", "org.eclipse.core.expressions.Expression",
			"org.eclipse.core.filesystem.EFS", "org.eclipse.core.resources.ResourcesPlugin",
			"org.eclipse.equinox.security.storage.ISecurePreferences", "org.eclipse.core.net.proxy.IProxyService",
			"org.osgi.service.event.Event", "org.osgi.util.function.Function", "org.osgi.util.promise.Promise",
			"org.osgi.service.component.ComponentContext", "org.apache.felix.scr.info.ScrInfo" };

	final Framework framework;
	final Bundle scenario;
	private final Path dir;

	ConsoleFramework(Path dir) throws Exception {
		this.dir = dir;
		Map<String, String> props = new HashMap<String, String>();
		props.put("org.osgi.framework.storage", dir.resolve("fw").toString());
		props.put("org.osgi.framework.storage.clean", "onFirstInit");
		props.put("osgi.instance.area", dir.resolve("ws").toUri().toString());
		props.put("osgi.user.area", dir.resolve("user").toUri().toString());
		props.put("eclipse.keyring", dir.resolve("secure_storage").toString());
		props.put("eclipse.ignoreApp", "true");
		props.put("osgi.compatibility.bootdelegation", "true");
		framework = new EquinoxFactory().newFramework(props);
		framework.start();
		List<Bundle> platform = new ArrayList<Bundle>();
		for (String c : PLATFORM) {
			platform.add(framework.getBundleContext().installBundle("reference:" + platformJar(c).toURI()));
		}
		String commonCore = makeBundle("com.zenvonor.x3.xdt.common.core", "com.zenvonor.x3.xdt.internal.common.core.X3CommonCore",
				"org.eclipse.core.runtime,org.eclipse.core.resources,org.eclipse.equinox.security,org.eclipse.core.net",
				locations("com.zenvonor.x3.xdt.internal.common.core.X3CommonCore", "com.turbomanage.httpclient.BasicHttpClient",
						"org.json.JSONObject", "com.fasterxml.jackson.databind.ObjectMapper", "com.fasterxml.jackson.core.JsonFactory",
						"com.fasterxml.jackson.annotation.JsonProperty"),
				new File("../024_xdt/plugin.xml"));
		String connector = makeBundle("com.zenvonor.x3.xdt.connector", "com.zenvonor.x3.xdt.connector.XdtConnectorPlugin",
				"org.eclipse.core.runtime,com.zenvonor.x3.xdt.common.core",
				locations("com.zenvonor.x3.xdt.connector.XdtConnectorManager", "com.ixvodex.util.json.JSONObject"), null);
		String console = makeBundle("x3.console.test", null,
				"org.eclipse.core.runtime,org.eclipse.core.resources,com.zenvonor.x3.xdt.common.core,com.zenvonor.x3.xdt.connector",
				locations(X3Interpreter.class.getName(), ConsoleScenario.class.getName(), "org.eclipse.dltk.console.ScriptExecResult"),
				null);
		// declarative services first (the content type manager and the workspace are components)
		for (Bundle b : platform) {
			if ("org.apache.felix.scr".equals(b.getSymbolicName())) {
				b.start(Bundle.START_TRANSIENT);
			}
		}
		for (Bundle b : platform) {
			if (b.getHeaders().get("Fragment-Host") == null && b.getState() != Bundle.ACTIVE) {
				b.start(Bundle.START_TRANSIENT | Bundle.START_ACTIVATION_POLICY);
			}
		}
		framework.getBundleContext().installBundle(commonCore).start(Bundle.START_TRANSIENT);
		framework.getBundleContext().installBundle(connector).start(Bundle.START_TRANSIENT);
		scenario = framework.getBundleContext().installBundle(console);
	}

	void stop() throws Exception {
		framework.stop();
		framework.waitForStop(20000);
	}

	private static List<File> locations(String... classNames) throws Exception {
		List<File> files = new ArrayList<File>();
		for (String c : classNames) {
			File f = new File(Class.forName(c).getProtectionDomain().getCodeSource().getLocation().toURI());
			if (!files.contains(f)) {
				files.add(f);
			}
		}
		return files;
	}

	/** The jar holding a class that is a bundle of its own (osgi.cmpn/osgi.core hold copies) */
	private static File platformJar(String className) throws Exception {
		File first = null;
		for (Enumeration<URL> e = ConsoleFramework.class.getClassLoader().getResources(className.replace('.', '/') + ".class"); e
				.hasMoreElements();) {
			String url = e.nextElement().toString();
			if (!url.startsWith("jar:file:")) {
				continue;
			}
			File jar = new File(new URI(url.substring(4, url.indexOf("!/"))));
			first = first == null ? jar : first;
			try (JarFile j = new JarFile(jar)) {
				String bsn = j.getManifest() == null ? null : j.getManifest().getMainAttributes().getValue("Bundle-SymbolicName");
				if (bsn != null && !bsn.startsWith("osgi.cmpn") && !bsn.startsWith("osgi.core")) {
					return jar;
				}
			}
		}
		return first;
	}

	/** A directory bundle whose class path is a copy of the given jars and class folders */
	private String makeBundle(String name, String activator, String requires, List<File> entries, File pluginXml) throws IOException {
		Path bundle = dir.resolve(name);
		Files.createDirectories(bundle.resolve("META-INF"));
		List<String> cp = new ArrayList<String>();
		TreeSet<String> packages = new TreeSet<String>();
		for (File f : entries) {
			String entry = "cp" + cp.size() + (f.isDirectory() ? "/" : ".jar");
			copy(f.toPath(), bundle.resolve(entry));
			cp.add(entry);
			packages(f, packages);
		}
		if (pluginXml != null) {
			Files.copy(pluginXml.toPath(), bundle.resolve("plugin.xml"));
		}
		Manifest mf = new Manifest();
		Attributes a = mf.getMainAttributes();
		a.put(Attributes.Name.MANIFEST_VERSION, "1.0");
		a.putValue("Bundle-ManifestVersion", "2");
		a.putValue("Bundle-SymbolicName", name + ";singleton:=true");
		a.putValue("Bundle-Version", "1.0.0");
		a.putValue("Bundle-ClassPath", String.join(",", cp));
		a.putValue("Require-Bundle", requires);
		if (activator != null) {
			a.putValue("Export-Package", String.join(",", packages));
			a.putValue("Bundle-Activator", activator);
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
				walk.filter(p -> p.toString().endsWith(".class")).map(p -> f.toPath().relativize(p).getParent())
						.filter(p -> p != null).forEach(p -> packages.add(p.toString().replace(File.separatorChar, '.')));
			}
			return;
		}
		try (JarFile jar = new JarFile(f)) {
			for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements();) {
				String n = e.nextElement().getName();
				if (n.endsWith(".class") && n.indexOf('/') > 0 && !n.startsWith("META-INF")) {
					packages.add(n.substring(0, n.lastIndexOf('/')).replace('/', '.'));
				}
			}
		}
	}
}
