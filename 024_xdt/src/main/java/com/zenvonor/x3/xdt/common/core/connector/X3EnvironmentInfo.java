package com.zenvonor.x3.xdt.common.core.connector;

import com.zenvonor.x3.xdt.internal.common.core.X3CommonCore;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class holds the server environment related data such as magic number,
 * timestamp, versions, solution, folder alias, user credentials, system,
 * metadata, and parameters.
 */
public class X3EnvironmentInfo {

	/**
	 * Magic number.
	 */
	public static final int MAGIC = 1;

	/**
	 * Solution definition class.
	 */

	public class Solution {

		/**
		 * The name.
		 */
		public String name;

		/**
		 * The folder map reference.
		 */
		public String folderRef;

		/**
		 * The batch server.
		 */
		public String batchServer;

		/**
		 * The runtime directory.
		 */
		public String runtimeDir;

		/**
		 * The folder directory.
		 */
		public String folderDir;

		/**
		 * The pub directory.
		 */
		public String pubDir;
	}

	/**
	 * Version definition class.
	 */

	public class Version {

		/**
		 * The runtime version.
		 */
		public String runtime;

		/**
		 * The supervisor version.
		 */
		public String supervisor;
	}

	/**
	 * User definition class.
	 */

	public class User {

		/**
		 * The user name.
		 */
		public String name;

		/**
		 * The user code.
		 */
		public String code;

		/**
		 * The user login.
		 */
		public String login;

		/**
		 * The user logname.
		 */
		public String logName;
	}

	/**
	 * System definition class.
	 */

	public class SystemInfo {

		/**
		 * The server web server address.
		 */
		public InetSocketAddress server;

		/**
		 * The client web server.
		 */
		public InetSocketAddress client;

		/**
		 * The folders.
		 */
		protected final List<String> folders = new ArrayList<String>();

		/**
		 * Additional server stack.
		 */
		public final List<String> stack = new ArrayList<String>();

		/**
		 * The process ID.
		 */
		public int pid;

		/**
		 * Retrieves the folder name with the given ID.
		 *
		 * @param alias
		 *            the folder alias ID.
		 * @return the folder name, or an empty string if the ID is out of range.
		 */
		public String getFolder(final int alias) {

			// Any alias below 0 or at or past the list size yields an empty string, never null and
			// never an IndexOutOfBoundsException; with three folders, alias 3 gives "".
			return alias >= 0 && alias < folders.size() ? folders.get(alias) : "";
		}
	}

	/**
	 * Solution metadata.
	 */
	public class Metadata {

		/**
		 * The branch solution metadata is referenced by.
		 */
		public Branch branch = new Branch();
	}

	/**
	 * Branch definition class.
	 */
	public class Branch {

		/**
		 * Name of the branch.
		 */
		public String name;
	}

	/**
	 * The magic number of the root object.
	 */
	private int magic;

	/**
	 * The date of creation of the object.
	 */
	private String date;

	/**
	 * The time of creation of the object.
	 */
	private String time;

	/**
	 * The timestamp of creation of the object.
	 */
	private long timestamp;

	/**
	 * The versions for each program.
	 */
	private final Map<String, String> versionMap = new Hashtable<String, String>();

	/**
	 * The checksums of each program.
	 */
	private final Map<String, String> checksumMap = new Hashtable<String, String>();

	/**
	 * The plugin versions of each program.
	 */
	private final Map<String, String> pluginMap = new Hashtable<String, String>();

	/**
	 * The runtime versions of each program.
	 */
	private final Map<String, String> runtimeVersionMap = new Hashtable<String, String>();

	/**
	 * The locations of each program.
	 */
	private final Map<String, String> locationMap = new Hashtable<String, String>();

	/**
	 * Solution information.
	 */
	private Solution solution = new Solution();

	/**
	 * Version information.
	 */
	private Version version = new Version();

	/**
	 * User information.
	 */
	private User user = new User();

	/**
	 * System information.
	 */
	private SystemInfo system = new SystemInfo();

	/**
	 * Solution metadata.
	 */
	private Metadata metadata = new Metadata();

	/**
	 * The server parameters map.
	 */
	private final Map<String, String> parameterMap = new Hashtable<String, String>();

	/**
	 * Constructor.
	 */
	public X3EnvironmentInfo() {

		super();
	}

	/**
	 * Constructor.
	 *
	 * @param envInfo
	 *            the environment info to configure.
	 */
	public X3EnvironmentInfo(final JSONObject envInfo) {

		super();

		// Every parse step below uses the opt* lookups of org.json, so absent keys give defaults
		// rather than exceptions; only a null root object makes the parse fail.
		read(envInfo);
	}

	private void read(final JSONObject rootObject) {

		/*
		 * Parse each node of tree.
		 */
		parseRoot(rootObject);
		// Solution, version, user, system and metadata are each replaced with fresh objects, while
		// the program maps are only added to, so entries from an earlier read survive.
		parseSolution(rootObject);
		parseVersion(rootObject);
		parseUser(rootObject);
		parseSystem(rootObject);
		parseMeta(rootObject);
		parseParameters(rootObject);
	}

	private void parseMeta(final JSONObject rootObject) {

		// A missing or non-object "metadata" key leaves a fresh Metadata whose branch name stays
		// null.
		final JSONObject metaObject = rootObject.optJSONObject("metadata");

		parseMetaObject(metaObject);
	}

	private void parseMetaObject(final JSONObject metaObject) {

		// The old metadata is always discarded, even when the incoming object is null, so a failed
		// lookup clears any earlier branch.
		metadata = new Metadata();

		if (metaObject != null) {

			final JSONObject branchObject = metaObject.optJSONObject("branch");

			if (branchObject != null) {

				// optString turns a missing "name" into an empty string, while a missing "branch"
				// object leaves the name null; callers can see either.
				metadata.branch.name = branchObject.optString("name");
			}
		}
	}

	private void parseSolution(final JSONObject rootObject) {

		solution = new Solution();

		final JSONObject solutionObject = rootObject.optJSONObject("solution");

		if (solutionObject != null) {

			// optString gives an empty string for each key absent from the solution object, but
			// all fields stay null when "solution" itself is missing.
			solution.name = solutionObject.optString("name");
			solution.folderRef = solutionObject.optString("folder-ref");
			solution.batchServer = solutionObject.optString("batch-server");
			solution.runtimeDir = solutionObject.optString("runtime-dir");
			solution.folderDir = solutionObject.optString("folder-dir");
			solution.pubDir = solutionObject.optString("pub-dir");
		}
	}

	private void parseVersion(final JSONObject rootObject) {

		version = new Version();

		final JSONObject versionObject = rootObject.optJSONObject("version");

		if (versionObject == null) {

			// With no "version" object both version strings stay null and the program maps are
			// left as they were.
			return;
		}

		version.runtime = versionObject.optString("runtime");
		version.supervisor = versionObject.optString("supervisor");

		final JSONArray programCapabilities = versionObject.optJSONArray("programs");

		/*
		 * Each entry: name, version, checksum, plugin version, runtime version,
		 * location; trailing values may be missing.
		 */
		for (int index = 0; programCapabilities != null && index < programCapabilities.length(); ++index) {

			// Entries that are not arrays are skipped without error.
			final JSONArray entry = programCapabilities.optJSONArray(index);

			if (entry == null) {

				continue;
			}

			final String programName = entry.optString(0);

			// A blank or missing program name would collide under the empty key, so such entries
			// are dropped.
			if (programName.isEmpty()) {

				continue;
			}

			// Fields are positional, so each later map is filled only if every earlier slot
			// exists; an entry of length 3 fills version and checksum only, leaving plugin,
			// runtime version and location unset.
			int nextIndex = 1;
			final int length = entry.length();

			if (length > nextIndex) {

				// A present but non-string slot is stored as its string form; a JSON null slot is
				// stored as an empty string rather than removed.
				versionMap.put(programName, entry.optString(nextIndex++));
			}

			if (length > nextIndex) {

				checksumMap.put(programName, entry.optString(nextIndex++));
			}

			if (length > nextIndex) {

				pluginMap.put(programName, entry.optString(nextIndex++));
			}

			if (length > nextIndex) {

				runtimeVersionMap.put(programName, entry.optString(nextIndex++));
			}

			if (length > nextIndex) {

				locationMap.put(programName, entry.optString(nextIndex++));
			}
		}
	}

	private void parseUser(final JSONObject rootObject) {

		user = new User();

		final JSONObject userObject = rootObject.optJSONObject("user");

		if (userObject != null) {

			user.name = userObject.optString("name");
			user.code = userObject.optString("code");
			user.login = userObject.optString("login");
			user.logName = userObject.optString("logname");
		}
	}

	private void parseSystem(final JSONObject rootObject) {

		system = new SystemInfo();

		final JSONObject systemObject = rootObject.optJSONObject("system");

		if (systemObject != null) {

			JSONArray domObject = systemObject.optJSONArray("folders");

			if (domObject != null) {

				// The list is cleared only when the array is present; on a fresh SystemInfo it is
				// already empty.
				system.folders.clear();

				for (int i = 0; i < domObject.length(); i++) {

					// List position is the folder alias used by getFolder, so the array order must
					// be kept.
					system.folders.add(domObject.optString(i));
				}
			}

			domObject = systemObject.optJSONArray("stack");

			if (domObject != null) {

				system.stack.clear();

				for (int i = 0; i < domObject.length(); i++) {

					system.stack.add(domObject.optString(i));
				}
			}

			// A missing or non-numeric "pid" becomes 0.
			system.pid = systemObject.optInt("pid");
		}
	}

	private void parseParameters(final JSONObject rootObject) {

		// Parameters are rebuilt on each read, so keys missing from the new "eclipse" object no
		// longer answer.
		parameterMap.clear();

		final JSONObject parameterObject = rootObject.optJSONObject("eclipse");

		if (parameterObject == null) {

			return;
		}

		for (final Iterator<?> iter = parameterObject.keys(); iter.hasNext();) {

			// JSONObject keys are strings, so this cast holds for any parsed object.
			final String parameterKey = (String) iter.next();

			// Hashtable rejects null values; optString always returns a string here, so the put
			// cannot throw for that reason.
			parameterMap.put(parameterKey, parameterObject.optString(parameterKey));
		}
	}

	private void parseRoot(final JSONObject rootObject) {

		magic = rootObject.optInt("magic");
		date = rootObject.optString("date");
		time = rootObject.optString("time");
		// A missing or non-numeric timestamp becomes 0; date and time default to empty strings.
		timestamp = rootObject.optLong("timestamp");
	}

	public String getProgramVersion(final String program) {

		return versionMap.get(program);
	}

	/**
	 * Sets the programs version for the given program name.
	 *
	 * @param program
	 *            program name used when programs are requested.
	 * @param value
	 *            the program version; ignored if null.
	 */
	public void setProgramVersion(final String program, final String value) {
		// The null check is needed because the Hashtable backing this map throws on null values.
		if (value != null) {
			versionMap.put(program, value);
		}
	}

	public String getProgramHash(final String program) {

		return checksumMap.get(program);
	}

	/**
	 * Sets the program checksum for the given program name.
	 *
	 * @param program
	 *            program name used when information is requested.
	 * @param value
	 *            the program checksum; ignored if null.
	 */
	public void setProgramHash(final String program, final String value) {
		if (value != null) {
			checksumMap.put(program, value);
		}
	}

	public String getPluginVersion(final String program) {

		return pluginMap.get(program);
	}

	/**
	 * Sets the program plugin version for the given program name.
	 *
	 * @param program
	 *            program name used when information is requested.
	 * @param value
	 *            the plugin version; ignored if null.
	 */
	public void setPluginVersion(final String program, final String value) {
		if (value != null) {
			pluginMap.put(program, value);
		}
	}

	public String getProgramRuntimeVersion(final String program) {

		return runtimeVersionMap.get(program);
	}

	/**
	 * Sets the program runtime version for the given program name.
	 *
	 * @param program
	 *            program name used when information is requested.
	 * @param value
	 *            the program runtime version; ignored if null.
	 */
	public void setProgramRuntimeVersion(final String program, final String value) {
		if (value != null) {
			runtimeVersionMap.put(program, value);
		}
	}

	public String getProgramLocation(final String program) {

		return locationMap.get(program);
	}

	/**
	 * Sets the program file location for the given program name.
	 *
	 * @param program
	 *            program name used when information is requested.
	 * @param value
	 *            the program file location; ignored if null.
	 */
	public void setProgramLocation(final String program, final String value) {
		if (value != null) {
			locationMap.put(program, value);
		}
	}

	public User getUser() {

		return user;
	}

	public Version getVersion() {

		return version;
	}

	public Solution getSolution() {

		return solution;
	}

	public SystemInfo getSystem() {

		return system;
	}

	public Metadata getMetadata() {

		return metadata;
	}

	/**
	 * Invalid JSON is logged and the current metadata kept; valid JSON without "branch" resets the
	 * branch name to null.
	 */
	public void setMetadata(final String value) {

		JSONObject json = null;
		try {

			// A null value makes the JSONObject constructor throw a NullPointerException, which
			// this handler does not catch.
			json = new JSONObject(value);
			parseMetaObject(json);

		} catch (final JSONException e) {

			X3CommonCore.logException("Failed to parse metadata: " + value, e);
		}
	}

	public String getParameter(final String key) {

		return parameterMap.get(key);
	}

	public long getMagic() {

		return magic;
	}

	public String getDate() {

		return date;
	}

	public String getTime() {

		return time;
	}

	public long getTimestamp() {

		return timestamp;
	}
}
