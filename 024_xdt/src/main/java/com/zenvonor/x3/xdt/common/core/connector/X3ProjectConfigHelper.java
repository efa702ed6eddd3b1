package com.zenvonor.x3.xdt.common.core.connector;

import com.zenvonor.x3.xdt.common.core.metadata.X3Language;
import com.zenvonor.x3.xdt.internal.common.core.X3CommonCore;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Reads and writes the X3 settings of a project: the endpoint, alias, language and help URL in the
 * project preferences; the user names there too and their passwords in the secure storage, under
 * the endpoint's node.
 */
public final class X3ProjectConfigHelper {

	/** Host of the online documentation (setting xdt.help.host) */
	public static final String SAGE_ONLINE_DOC_HOST = System.getProperty("xdt.help.host", "localhost"); //$NON-NLS-1$ //$NON-NLS-2$
	/** Internal host of the online documentation (setting xdt.help.internal.host) */
	public static final String SAGE_ONLINE_DOC_INTERNAL_HOST = System.getProperty("xdt.help.internal.host", "127.0.0.1"); //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * These keys are the names stored in the project preferences; renaming one makes existing
	 * projects lose that setting.
	 */
	private static final String ENDPOINT_KEY = "endpoint"; //$NON-NLS-1$
	private static final String ALIAS_KEY = "alias"; //$NON-NLS-1$
	private static final String USE_CUSTOM_ALIAS_KEY = "useCustomAlias"; //$NON-NLS-1$
	private static final String LANGUAGE_KEY = "language"; //$NON-NLS-1$
	private static final String HELP_URL_KEY = "helpUrl"; //$NON-NLS-1$
	private static final String USE_SPECIFIC_HELP_URL_KEY = "useSpecificHelpUrl"; //$NON-NLS-1$
	private static final String OS_USER_KEY = "osUser"; //$NON-NLS-1$
	private static final String X3_USER_KEY = "x3User"; //$NON-NLS-1$
	private static final String X3_AUTH_MODE_KEY = "x3AuthMode"; //$NON-NLS-1$

	private X3ProjectConfigHelper() {
	}

	private static IEclipsePreferences getNode(IProject project) {
		// The project-scope node is kept with the project itself, under the plug-in id.
		return new ProjectScope(project).getNode(X3CommonCore.PLUGIN_ID);
	}

	private static String get(IProject project, String key, String def) {
		// A null project reads as the default value.
		if (project == null) {
			return def;
		}
		return getNode(project).get(key, def);
	}

	private static void put(IProject project, String key, String value) {
		// A null value removes the key, so a later read returns the caller's default rather than a
		// stored text.
		if (value == null) {
			getNode(project).remove(key);
		} else {
			getNode(project).put(key, value);
		}
	}

	/**
	 * Write the project settings to disk
	 * @param project project
	 */
	public static void saveSettings(IProject project) {
		try {
			// put only changes the node in memory; nothing reaches the disk until flush. A failure
			// is logged, not thrown, so callers cannot tell it happened.
			getNode(project).flush();
		} catch (BackingStoreException e) {
			X3CommonCore.logException("Failed to save the X3 settings of " + project.getName(), e); //$NON-NLS-1$
		}
	}

	public static Endpoint getEndpoint(IProject project) {
		return Endpoint.create(get(project, ENDPOINT_KEY, null));
	}

	public static void setEndpoint(IProject project, Endpoint ep) {
		// Like setAlias and setLanguage, this does not call saveSettings; the change stays in
		// memory until it is saved.
		put(project, ENDPOINT_KEY, ep == null ? null : ep.toString());
	}

	public static String getServer(IProject project) {
		return getEndpoint(project).getHostname();
	}

	public static String getPort(IProject project) {
		return getEndpoint(project).getPortAsString();
	}

	public static String getDataset(IProject project) {
		return getEndpoint(project).getDataset();
	}

	public static String getFolder(IProject project) {
		return getEndpoint(project).getFolder();
	}

	public static boolean isSyracuseProject(IProject project) {
		return getEndpoint(project).isSyracuse();
	}

	public static boolean isHttpProject(IProject project) {
		String scheme = getEndpoint(project).getScheme();
		// HTTP and HTTPS endpoints both count as HTTP projects.
		return Endpoint.HTTP_SCHEME.equals(scheme) || Endpoint.HTTPS_SCHEME.equals(scheme);
	}

	public static String getAlias(IProject project) {
		return get(project, ALIAS_KEY, ""); //$NON-NLS-1$
	}

	public static void setAlias(IProject project, String alias) {
		put(project, ALIAS_KEY, alias);
	}

	public static boolean getUseCustomAlias(IProject project) {
		// Anything other than "true" (in any case) reads as false.
		return Boolean.parseBoolean(get(project, USE_CUSTOM_ALIAS_KEY, "false")); //$NON-NLS-1$
	}

	/**
	 * Name shown for the project's X3 connection: its alias, else host and dataset
	 * @param project project
	 * @return identifier
	 */
	public static String getX3ProjectIdentifier(IProject project) {
		String alias = getAlias(project);
		// An empty alias falls back to the endpoint's display string.
		return alias.isEmpty() ? getEndpoint(project).getDisplayString() : alias;
	}

	public static X3Language getLanguage(IProject project) {
		String lang = get(project, LANGUAGE_KEY, null);
		// A missing or empty language gives the default language.
		if (lang == null || lang.isEmpty()) {
			return X3Language.DEFAULT_LANGUAGE;
		}
		return new X3Language(lang);
	}

	public static void setLanguage(IProject project, X3Language language) {
		put(project, LANGUAGE_KEY, language == null ? null : language.toString());
	}

	public static Credentials getOsCredential(Endpoint ep, String user) {
		// OS credentials live under the endpoint's secure node path built with true, X3
		// credentials under the one built without it, so the two never overwrite each other.
		return Credentials.fromStore(ep.getSecureNodePath(true), user);
	}

	public static Credentials getOsCredential(IProject project) {
		return getOsCredential(getEndpoint(project), get(project, OS_USER_KEY, null));
	}

	public static void setOsCredential(IProject project, Credentials cred) {
		// The user name goes to the project preferences and the password to secure storage under
		// the current endpoint's node, so the endpoint must be set before the credentials.
		put(project, OS_USER_KEY, cred.getUser());
		cred.store(getEndpoint(project).getSecureNodePath(true));
		saveSettings(project);
	}

	public static Credentials getX3Credential(Endpoint ep, String login, AuthenticationMode authMode) {
		// A null mode reads the credentials stored for basic authentication.
		return Credentials.fromStore(ep.getSecureNodePath(), login,
				(authMode == null ? Credentials.BASIC_MODE : authMode).getName());
	}

	public static Credentials getX3Credential(IProject project) {
		String mode = get(project, X3_AUTH_MODE_KEY, null);
		// Projects with no stored mode use basic authentication.
		return Credentials.fromStore(getEndpoint(project).getSecureNodePath(), get(project, X3_USER_KEY, null),
				mode == null ? Credentials.BASIC_MODE.getName() : mode);
	}

	public static void setX3Credential(IProject project, Credentials cred) {
		put(project, X3_USER_KEY, cred.getUser());
		put(project, X3_AUTH_MODE_KEY, cred.getAuthMode().getName());
		cred.store(getEndpoint(project).getSecureNodePath());
		saveSettings(project);
	}

	public static String getX3Login(IProject project) {
		return getX3Credential(project).getUser();
	}

	/**
	 * The connection configuration built from the project settings
	 * @param project project
	 * @return configuration
	 */
	public static X3ConnectionConfig getConnectionConfig(IProject project) {
		return X3ConnectionConfig.create(getEndpoint(project), getOsCredential(project), getX3Credential(project),
				getLanguage(project).getCode());
	}

	public static boolean getUseSpecificHelpUrl(IProject project) {
		return Boolean.parseBoolean(get(project, USE_SPECIFIC_HELP_URL_KEY, "false")); //$NON-NLS-1$
	}

	public static void setUseSpecificHelpUrl(IProject project, boolean useSpecific) {
		put(project, USE_SPECIFIC_HELP_URL_KEY, Boolean.toString(useSpecific));
		saveSettings(project);
	}

	public static void setHelpUrl(IProject project, String url) {
		put(project, HELP_URL_KEY, url);
		saveSettings(project);
	}

	/**
	 * @param project project
	 * @param specific true for the URL set on the project, false for the default one
	 * @return help URL
	 */
	public static String getHelpUrl(IProject project, boolean specific) {
		// The project's own URL is "" when none is stored.
		return specific ? get(project, HELP_URL_KEY, "") : getDefaultHelpUrl(project); //$NON-NLS-1$
	}

	/**
	 * The online documentation in the project's language
	 * @param project project
	 * @return URL
	 */
	public static String getDefaultHelpUrl(IProject project) {
		return "https://" + SAGE_ONLINE_DOC_HOST + "/" + getLanguage(project).getLocale() + "/"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * The help URL set on the resource's project, or "" when the project uses the default help
	 * @param resource resource
	 * @return URL or ""
	 */
	public static String getBaseHelpUrl(IResource resource) {
		IProject project = resource == null ? null : resource.getProject();
		// A null resource, a resource without a project, or a project using the default help all
		// give "", meaning default help.
		if (project == null || !getUseSpecificHelpUrl(project)) {
			return ""; //$NON-NLS-1$
		}
		return getHelpUrl(project, true);
	}

	public static Object getProperty(IProject project, String key) {
		try {
			// Session properties are not persisted; they last only while the workbench runs. A
			// read error is logged and gives null, just like an unset property.
			return project.getSessionProperty(new QualifiedName(X3CommonCore.PLUGIN_ID, key));
		} catch (CoreException e) {
			X3CommonCore.logException(e);
			return null;
		}
	}

	public static void setProperty(IProject project, String key, Object value) {
		try {
			project.setSessionProperty(new QualifiedName(X3CommonCore.PLUGIN_ID, key), value);
		} catch (CoreException e) {
			X3CommonCore.logException(e);
		}
	}
}
