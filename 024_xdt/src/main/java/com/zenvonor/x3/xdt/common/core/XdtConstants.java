package com.zenvonor.x3.xdt.common.core;

public class XdtConstants {

	/**
	 * Upper bound on a file count.
	 */
	public static final int MAX_FILES = 10000;

	/**
	 * Must match the builder id declared for the builder extension.
	 */
	public static final String BUILDER_ID = "com.zenvonor.x3.xdt.ui.x3builder";

	/**
	 * Earlier plugin qualifier kept beside QUALIFIER.
	 */
	public static final String QUALIFIER_V1 = "com.zenvonor.x3.xdt.ui"; //$NON-NLS-1$

	/**
	 * The qualifier to be used when creating a status containing information about an error related
	 * to X3
	 */
	public static final String QUALIFIER = "com.zenvonor.x3.xdt.common.core"; //$NON-NLS-1$

	/*
	 * Preferences
	 */
	/**
	 * The key of the preference that describes what authentication method is to be used for logging
	 * into the X3 server.
	 */
	public static final String PREFERENCES_CONNECTION_OS_AUTHENTICATION = "preferences.connection.os.authentication";

	/**
	 * The key of the preference that describes how much time should be elapsed before a connection
	 * attempt is considered failed due to lack of response.
	 */
	public static final String PREFERENCES_CONNECTION_TIMEOUT = "preferences.connection.timeout";

	/**
	 * The key of the preference that describes how quickly to renew the lock after it being
	 * acquired. In other words, just how often the auto-lock will be refreshed.
	 */
	public static final String PREFERENCES_CONNECTION_LOCK_REFRESH_RATE = "preferences.connection.lock_refresh_rate";

	/**
	 * Preference key enabling unlocking of locked files.
	 */
	public static final String PREFERENCES_LOCKED_FILES_ALLOW_UNLOCK = "preferences.lock.unlock.enable";

	/**
	 * Preference key enabling unlocking of all locked files at once.
	 */
	public static final String PREFERENCES_LOCKED_FILES_ALLOW_UNLOCK_ALL = "preferences.lock.unlock.enable.all";

	/**
	 * Preference key holding the workspace UUID.
	 */
	public static final String PREFERENCES_WORKSPACE_UUID = "preferences.workspace.uuid";

	/**
	 * Preference key for how often auto-update checks run.
	 */
	public static final String PREFERENCES_AUTO_UPDATE_CHECK_RATE = "preferences.auto_update.check.rate";

	/**
	 * Preference key naming the auto-update stream.
	 */
	public static final String PREFERENCES_AUTO_UPDATE_STREAM = "preferences.auto_update.stream";

	/**
	 * Preference key recording when the last auto-update check ran.
	 */
	public static final String PREFERENCES_AUTO_UPDATE_LAST_CHECK = "preferences.auto_update.check.last";

	/**
	 * Preference key recording the version seen at the last auto-update check.
	 */
	public static final String PREFERENCES_AUTO_UPDATE_LAST_VERSION = "preferences.auto_update.last.version";

	/**
	 * If true, ensures that the current word before cursor is part of the proposed word
	 */
	public static final String CODEASSIST_X3_PREFIX_COMPLETION = "x3_prefixCompletion"; //$NON-NLS-1$

	/**
	 * Default value: true
	 */

	public static final boolean CODEASSIST_X3_PREFIX_COMPLETION_DEFAULT = true;

	/**
	 * The constant for author tags. (value "@author")
	 */
	public static final String TAG_AUTHOR = "@author"; //$NON-NLS-1$

	/**
	 * The constant for exception tags. (value "@exception")
	 */
	public static final String TAG_EXCEPTION = "@exception"; //$NON-NLS-1$

	/**
	 * The constant for link tags. (value "@link")
	 */
	public static final String TAG_LINK = "@link"; //$NON-NLS-1$

	/**
	 * The constant for parameter tags. (value "@param")
	 */
	public static final String TAG_PARAM = "@param"; //$NON-NLS-1$

	/**
	 * The constant for return tags. (value "@return")
	 */
	public static final String TAG_RETURN = "@return"; //$NON-NLS-1$

	/**
	 * The constant for see also tags. (value "@see")
	 */
	public static final String TAG_SEE = "@see"; //$NON-NLS-1$

	/**
	 * The constant for since tags. (value "@since")
	 */
	public static final String TAG_SINCE = "@since"; //$NON-NLS-1$

	/**
	 * The constant for throws tags. (value "@throws")
	 */
	public static final String TAG_THROWS = "@throws"; //$NON-NLS-1$

	/**
	 * The constant for code tags. (value "@code")
	 */
	public static final String TAG_CODE = "@code"; //$NON-NLS-1$

	/**
	 * The constant for version tags. (value "@version")
	 */
	public static final String TAG_VERSION = "@version"; //$NON-NLS-1$

	/**
	 * The constant for deprecated tags. (value "@deprecated")
	 */
	public static final String TAG_DEPRECATED = "@deprecated"; //$NON-NLS-1$

	/**
	 * The constant for access tags on public accessible things. (value "@public")
	 */
	public static final String TAG_PUBLIC = "@public"; //$NON-NLS-1$

	/**
	 * The constant for access tags on internal accessible things. (value "@internal")
	 */
	public static final String TAG_INTERNAL = "@internal"; //$NON-NLS-1$

	/**
	 * The constant for access tags on protected accessible things. (value "@protected")
	 */
	public static final String TAG_PROTECTED = "@protected"; //$NON-NLS-1$

	/**
	 * The constant for access tags on private accessible things. (value "@private")
	 */
	public static final String TAG_PRIVATE = "@private"; //$NON-NLS-1$

	/**
	 * Error marker type.
	 */
	public static final String COMPILING_MARKER_TYPE = "com.zenvonor.x3.xdt.common.ui.compiling.marker"; //$NON-NLS-1$
}
