/*
 * Plugin activator whose running instance is published by start and cleared by stop, and returned
 * by getDefault. Start creates the logger, sets up the instance-then-default preference lookup,
 * builds the version strings and runs registered startup handlers on a background thread. Options
 * are read through both preference scopes and written only to the instance scope. Workspace and
 * client identifiers are created lazily under one lock, and program checksums are computed once
 * from the bundle's x3 entries and cached in the state location. Project-scoped sessions and
 * managers are looked up through X3ProjectContext.
 */
package com.zenvonor.x3.xdt.internal.common.core;

import com.zenvonor.x3.xdt.common.core.IX3Startup;
import com.zenvonor.x3.xdt.common.core.XdtEnvironment;
import com.zenvonor.x3.xdt.common.core.XdtResourceHelper;
import com.zenvonor.x3.xdt.common.core.connector.X3SessionHandler;
import com.zenvonor.x3.xdt.common.core.diagnostics.XdtLog;
import com.zenvonor.x3.xdt.common.core.metadata.X3DocumentationManager;
import com.zenvonor.x3.xdt.common.core.metadata.X3FileManager;
import com.zenvonor.x3.xdt.common.core.metadata.X3MetaManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.channels.ServerSocketChannel;
import java.security.NoSuchAlgorithmException;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.net.proxy.IProxyService;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.PerformanceStats;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Version;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.util.tracker.ServiceTracker;

public class X3CommonCore extends Plugin {

	public static final String PLUGIN_ID = "com.zenvonor.x3.xdt.common.core"; //$NON-NLS-1$
	/**
	 * A new random value each time the class loads, so it differs on every run, unlike the
	 * persisted workspace id.
	 */
	public static final String WORKSPACE_SESSION_ID = UUID.randomUUID().toString();

	/**
	 * Read once at class load; an absent debug option parses as false.
	 */
	public static final boolean DEBUG_META = Boolean.valueOf(Platform.getDebugOption("com.zenvonor.x3.xdt.common.core/debug/meta"));
	public static final boolean DEBUG_SESSION = Boolean
			.valueOf(Platform.getDebugOption("com.zenvonor.x3.xdt.common.core/debug/session"));

	/**
	 * Set in start and cleared in stop; getDefault returns null outside that window.
	 */
	private static X3CommonCore plugin;
	/**
	 * Null before start and after stop; the static log methods then drop messages silently.
	 */
	private static XdtLog logger;

	/**
	 * Registered on the instance node but ignores every change event.
	 */
	public static class EclipsePreferencesListener implements IEclipsePreferences.IPreferenceChangeListener {
		@Override
		public void preferenceChange(IEclipsePreferences.PreferenceChangeEvent event) {
		}
	}
	/**
	 * Search order for getOption: the instance scope at index 0 is consulted before the defaults
	 * at index 1; filled by initializePreferences.
	 */
	public final IEclipsePreferences[] preferencesLookup = new IEclipsePreferences[2];
	static final int PREF_INSTANCE = 0;
	static final int PREF_DEFAULT = 1;

	/**
	 * version; major.minor.micro.revision
	 */
	private String coreProgramVersion;
	/**
	 * Version; major.minor.micro
	 */
	private String releaseVersion;

	private String workspaceID;

	private String clientID;

	/**
	 * Guards lazy creation of workspaceID and clientID so concurrent callers get one value.
	 */
	private ReentrantLock lock = new ReentrantLock();
	/**
	 * Program name to checksum text, built on the first getProgramChecksum call and not refreshed
	 * afterward.
	 */
	private Dictionary<String, String> programChecksums;

	private ServiceTracker proxyTracker;

	public static X3CommonCore getDefault() {
		return plugin;
	}

	/**
	 * Uses the stored preference if present, else generates a UUID and persists it, so the id
	 * survives restarts of the same workspace.
	 */
	public String getWorkspaceId() {
		lock.lock();
		try {
			if (workspaceID == null) {
				workspaceID = getOption("preferences.workspace.uuid", null);
			}
			if (workspaceID == null) {
				workspaceID = UUID.randomUUID().toString();
				setOption("preferences.workspace.uuid", workspaceID);
			}
		} finally {
			lock.unlock();
		}
		return workspaceID;
	}

	/**
	 * builds the ClientId based on :
	 * - workspaceId, host name and instance location
	 * the whole thing is converted using an MD5 digest
	 */
	public String getClientId() {
		lock.lock();
		try {
			if (clientID == null) {
				// need to create it
				StringBuilder data = new StringBuilder();
				// getWorkspaceId takes the same lock again while it is held; this works because
				// the lock is reentrant.
				data.append(getWorkspaceId()).append("/").append(XdtEnvironment.getCurrentCanonicalHostName()).append("/")
						.append(Platform.getInstanceLocation().getURL().toString());
				// The MD5 hex of workspace id, canonical host name and instance location URL
				// becomes a UUID-form string, so the same workspace on the same host yields the
				// same id.
				clientID = X3SecurityHelper.getUuidFromMD5(X3SecurityHelper.getMD5Hex(data.toString(), "UTF-8"));
			}
		} finally {
			lock.unlock();
		}
		return clientID;
	}

	public static X3SessionHandler getSession(IResource resource) {
		return X3ProjectContext.get(resource).getSessionHandler(false);
	}
	public static X3ProjectContext getContext(IResource resource) {
		return X3ProjectContext.get(resource);
	}

	public static X3MetaManager getMetadataManager(IProject project) {
		return X3ProjectContext.get(project).getMetadataManager();
	}

	public static X3MetaManager getMetadataManager(IFile file) {
		return getMetadataManager(XdtResourceHelper.getProject(file));
	}

	public static X3FileManager getFileManager(IProject project) {
		return X3ProjectContext.get(project).getFileManager();
	}

	public static X3DocumentationManager getDocumentationManager(IProject project) {
		return X3ProjectContext.get(project).getDocumentationManager();
	}

	/**
	 * Null or inaccessible projects, and any CoreException from the nature query, count as not
	 * having the nature.
	 */
	public static boolean hasX3Nature(IProject project) {
		try {
			if ((project != null) && project.isAccessible() && project.hasNature("com.zenvonor.x3.xdt.ui.x3nature")) {
				return true;
			}
		} catch (CoreException e) {
			return false;
		}
		return false;
	}

	/**
	 * @return the IProxyService
	 */
	public IProxyService getProxyService() {
		// The tracker is created and opened on first use and closed in stop; getService returns
		// null when no proxy service is registered.
		if (proxyTracker == null) {
			proxyTracker = new ServiceTracker(getBundle().getBundleContext(), IProxyService.class.getName(), null);
			proxyTracker.open();
		}
		return (IProxyService) proxyTracker.getService();
	}

	/**
	 * @param programName
	 * @return Null if the checksum doesn't exist, else the MD5 checksum
	 */
	public String getProgramChecksum(String programName) {
		// Loading runs on the first call only; if it throws NoSuchAlgorithmException that call
		// returns the empty string. Names absent from the table yield null.
		if (programChecksums == null) {
			try {
				loadProgramChecksums();
			} catch (NoSuchAlgorithmException e) {
				return "";
			}
		}
		return programChecksums.get(programName);
	}

	/**
	 * Build the hashchecksums
	 * @throws NoSuchAlgorithmException
	 */
	private void loadProgramChecksums() throws NoSuchAlgorithmException {
		// Assigned before anything can fail, so a failed or partial load is never retried.
		programChecksums = new Hashtable<String, String>();
		IPath dataLocation = null;
		try {
			// If the state location cannot be obtained, nothing is loaded and every lookup returns
			// null.
			dataLocation = getStateLocation();
		} catch (IllegalStateException ise) {
			dataLocation = null;
		}
		if (dataLocation != null) {
			String readWritePath = dataLocation.append(".programChecksums").toOSString();
			File file = new File(readWritePath);

			// An existing cache file is read as is; it is not recomputed from the bundle entries.
			if (file.exists()) {
				try {
					FileInputStream stream = new FileInputStream(readWritePath);
					load(stream);
				} catch (IOException e) {

				}
			} else {
				// First run: each entry under the bundle's x3 folder whose name does not start
				// with a dot is hashed and recorded both in memory and in the cache file as
				// name=MD5:hex lines.
				try {
					file.createNewFile();
					FileOutputStream stream = new FileOutputStream(file);
					BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(stream, "utf-8"));
					Bundle bundle = getBundle();
					@SuppressWarnings("unchecked")
					Enumeration iter = bundle.getEntryPaths("x3");
					while (iter.hasMoreElements()) {
						Object o = iter.nextElement();
						String name = o.toString();

						URL fileURL = getBundle().getEntry(name);
						File program = new File(fileURL.getPath());
						if (!program.getName().startsWith(".")) {
							// The key is the file name up to its first dot, e.g. ABC.src becomes
							// ABC, so files differing only by extension share one key and the
							// later one wins.
							String[] parts = program.getName().split("\\.");
							name = parts[0];
							StringBuilder content = loadFileContent(fileURL);
							String hashString = "MD5:" + X3SecurityHelper.getMD5Hex(content.toString(), "UTF-8", 32, '0');
							programChecksums.put(name, hashString);
							writer.write(name + "=" + hashString);
							writer.write(XdtEnvironment.NEW_LINE);
						}
					}
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * Open the stream and read the contents
	 * @param inStream
	 * @throws IOException
	 */
	private void load(InputStream inStream) throws IOException {
		// key=value lines, as written by loadProgramChecksums
		BufferedReader reader = new BufferedReader(new InputStreamReader(inStream, "utf-8"));
		String line;
		while ((line = reader.readLine()) != null) {
			// A line must be word characters, '=', then word characters and colons, e.g.
			// ABC=MD5:0f3a; other lines are skipped.
			Matcher matches = Pattern.compile("(\\w+)\\s*=\\s*([\\w:]+)").matcher(line);
			if (matches.matches()) {
				String key = matches.group(1);
				String value = matches.group(2);
				programChecksums.put(key, value);
			}
		}
		reader.close();

	}

	/**
	 * @param fileURL the URL to open
	 * @return the file content, or null if the URL is null
	 */
	private StringBuilder loadFileContent(URL fileURL) {
		// readLine strips line endings and each line is re-joined with XdtEnvironment.NEW_LINE, so
		// CRLF and LF copies of an entry give the same text; a read error returns what was read so
		// far.
		if (fileURL != null) {
			StringBuilder buffer = new StringBuilder(1500);
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new InputStreamReader(fileURL.openStream(), "UTF-8"));
				String line = reader.readLine();
				while (line != null) {
					buffer.append(line);
					buffer.append(XdtEnvironment.NEW_LINE);
					line = reader.readLine();
				}
			} catch (IOException e) {
				;// silent failure
			} finally {
				try {
					if (reader != null) {
						reader.close();
					}
				} catch (IOException e) {
					;
				}
			}
			return buffer;
		}
		return null;
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		initLogger(this);
		// Must precede the log line, whose getBundleVersionString reads the bundle through plugin,
		// and initializeVersions, which does the same.
		plugin = this;
		logInfo("SAFE X3 bundle version '" + getBundleVersionString() + "' on Eclipse '" + System.getProperty("eclipse.buildId")
				+ "'");
		// Must run before anything calls getOption or setOption, which read preferencesLookup.
		initializePreferences();
		configurePluginOptions();
		initializeVersions();
		notifyStartup();
	}

	private void initializeVersions() {
		// use the bundle version as a base
		Version v = plugin.getBundle().getVersion();
		coreProgramVersion = String.format("%d.%d.%d.%d", v.getMajor(), v.getMinor(), v.getMicro(), 47);
		releaseVersion = String.format("%d.%d.%d", v.getMajor(), v.getMinor(), v.getMicro());
	}

	private static void initLogger(Plugin plugin) {
		logger = new XdtLog(plugin);
	}
	private static void resetLogger() {
		logger = null;
	}

	private void notifyStartup() {
		// Handlers run on a separate thread so start does not wait for them; a handler whose
		// creation throws CoreException is logged and the rest still run.
		new Thread() {
			@Override
			public void run() {
				IExtensionPoint extensionPoint = Platform.getExtensionRegistry().getExtensionPoint(PLUGIN_ID, "startupHandler");
				IConfigurationElement[] configs = extensionPoint.getConfigurationElements();
				for (int i = 0; i < configs.length; i++) {
					Thread.yield();
					try {
						IX3Startup handler = (IX3Startup) configs[i].createExecutableExtension("class");
						handler.start();
					} catch (CoreException e) {
						X3CommonCore.logException("Failed to notify X3 start", e);
					}
				}
			}
		}.start();
	}

	private void configurePluginOptions() {
		boolean performanceEnabled = PerformanceStats.ENABLED;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// Clearing plugin first makes getDefault return null during shutdown; the logger is
		// dropped last, so later log calls do nothing.
		plugin = null;
		if (proxyTracker != null) {
			proxyTracker.close();
		}
		resetLogger();
		super.stop(context);
	}

	private final EclipsePreferencesListener instancePreferencesListener = new EclipsePreferencesListener();

	private IEclipsePreferences.INodeChangeListener instanceNodeListener;
	private IEclipsePreferences.INodeChangeListener defaultNodeListener;

	public void initializePreferences() {
		preferencesLookup[PREF_INSTANCE] = new InstanceScope().getNode(PLUGIN_ID);
		preferencesLookup[PREF_DEFAULT] = new DefaultScope().getNode(PLUGIN_ID);

		instanceNodeListener = new IEclipsePreferences.INodeChangeListener() {
			public void added(IEclipsePreferences.NodeChangeEvent event) {
				// do nothing
			}

			// If the instance node is removed, a fresh node replaces it in the lookup and gets a
			// new listener, so getOption keeps working.
			public void removed(IEclipsePreferences.NodeChangeEvent event) {
				if (event.getChild() == preferencesLookup[PREF_INSTANCE]) {
					preferencesLookup[PREF_INSTANCE] = new InstanceScope().getNode(PLUGIN_ID);
					preferencesLookup[PREF_INSTANCE].addPreferenceChangeListener(new EclipsePreferencesListener());
				}
			}
		};
		((IEclipsePreferences) preferencesLookup[PREF_INSTANCE].parent()).addNodeChangeListener(instanceNodeListener);
		preferencesLookup[PREF_INSTANCE].addPreferenceChangeListener(instancePreferencesListener);

		defaultNodeListener = new IEclipsePreferences.INodeChangeListener() {
			public void added(IEclipsePreferences.NodeChangeEvent event) {
				// do nothing
			}

			public void removed(IEclipsePreferences.NodeChangeEvent event) {
				if (event.getChild() == preferencesLookup[PREF_DEFAULT]) {
					preferencesLookup[PREF_DEFAULT] = new DefaultScope().getNode(PLUGIN_ID);
				}
			}
		};
		((IEclipsePreferences) preferencesLookup[PREF_DEFAULT].parent()).addNodeChangeListener(defaultNodeListener);
	}

	/**
	 * A missing or non-numeric option gives 0.
	 */
	public int getIntegerOption(String optionName) {
		try {
			return Integer.parseInt(getOption(optionName));
		} catch (Exception e) {
		}
		return 0;
	}

	/**
	 * A missing option gives false; only "true", in any case, gives true.
	 */
	public boolean getBooleanOption(String optionName) {
		return Boolean.parseBoolean(getOption(optionName));
	}

	public String getOption(String optionName, String defaultValue) {
		IPreferencesService service = Platform.getPreferencesService();
		String value = service.get(optionName, null, preferencesLookup);
		// Stored values are trimmed; the default is returned untrimmed.
		return value == null ? defaultValue : value.trim();
	}

	public String getOption(String optionName) {
		return getOption(optionName, null);
	}

	/**
	 * A value equal to the default removes the instance entry so the default shows through; e.g.
	 * setting the connection timeout to 45000 removes it rather than storing it. Each call
	 * flushes, and flush failures are ignored.
	 */
	public void setOption(String optionName, String value) {
		try {
			IEclipsePreferences defaultPreferences = getDefaultPreferences();
			IEclipsePreferences instancePreferences = getInstancePreferences();
			String defaultValue = defaultPreferences.get(optionName, null);
			if ((defaultValue != null) && defaultValue.equals(value)) {
				instancePreferences.remove(optionName);
			} else {
				instancePreferences.put(optionName, value);
			}
			instancePreferences.flush();
		} catch (BackingStoreException e) {
			// ignore
		}
	}

	public IEclipsePreferences getInstancePreferences() {
		return preferencesLookup[PREF_INSTANCE];
	}

	public IEclipsePreferences getDefaultPreferences() {
		return preferencesLookup[PREF_DEFAULT];
	}

	public static void log(IStatus status) {
		if (logger != null) {
			logger.log(status);
		}
	}

	public static void logInfo(String msg) {
		if (logger != null) {
			logger.logInfo(msg);
		}
	}

	public static void logWarning(String msg) {
		if (logger != null) {
			logger.logWarning(msg);
		}
	}

	public static void logError(String msg) {
		if (logger != null) {
			logger.logError(msg);
		}
	}

	public static void logException(Throwable e) {
		if (logger != null) {
			logger.logException("", e);
		}
	}

	public static void logException(String msg, Throwable e) {
		if (logger != null) {
			logger.logException(msg, e);
		}
	}

	private int getAvailablePort() {
		int port = 0;
		try {
			ServerSocketChannel acceptChannel = ServerSocketChannel.open();
			acceptChannel.socket().setReuseAddress(true);
			acceptChannel.socket().bind(new InetSocketAddress(0));
			port = acceptChannel.socket().getLocalPort();
			acceptChannel.close();
		} catch (IOException e) {
			// ignore
		}
		return port;
	}

	/**
	 * @return the coreProgramVersion
	 */
	public String getCoreProgramVersion() {
		return coreProgramVersion;
	}

	public String getBundleVersionString() {
		return plugin.getBundle().getVersion().toString();
	}

	/**
	 * @return the release version string
	 */
	public String getReleaseString() {
		return releaseVersion;
	}

	public static Object getSessionProperty(IResource res, QualifiedName qualifiedName) {
		return getSessionProperty(res, qualifiedName, null);
	}
	/**
	 * Reads from the resource's project, not the resource itself; any exception yields def.
	 */
	public static Object getSessionProperty(IResource res, QualifiedName qualifiedName, Object def) {
		IProject project = res.getProject();
		try {
			return project.getSessionProperty(qualifiedName);
		} catch (Exception e) {
			return def;
		}
	}

	/**
	 * Stored on the project; failures are swallowed.
	 */
	public static void setSessionProperty(IResource res, QualifiedName qualifiedName, Object value) {
		IProject project = res.getProject();
		try {
			project.setSessionProperty(qualifiedName, value);
		} catch (Exception e) {
		}
	}

}
