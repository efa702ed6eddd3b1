/*
 * Keeps a fixed list of six embedded programs in step with the copies in the connected session's
 * target folder, uploading only the ones that are out of date. `update` runs a silent `needUpdate`
 * pass, then takes a shared lock through `canUpdate`, then runs a logged `needUpdate` pass, and
 * uploads every entry whose `requireUpdate` flag is set; its `finally` releases the lock. Each
 * `UpdateEntry` compares the server's program version, generated engine release and hash with the
 * embedded resource. `EmbeddedSourceCode` loads that resource, hashes it, appends generated
 * accessor functions and rewrites syntax for older engines before upload. `requireReconnection`
 * and `cleanup` read the flags left by the last `needUpdate` pass.
 */
package com.zenvonor.x3.xdt.common.core.connector;

import com.zenvonor.x3.xdt.common.core.X3FileType;
import com.zenvonor.x3.xdt.common.core.X3Version;
import com.zenvonor.x3.xdt.common.core.XdtEnvironment;
import com.zenvonor.x3.xdt.common.core.XdtResourceHelper;
import com.zenvonor.x3.xdt.common.core.connector.invoke.X3EvalResult;
import com.zenvonor.x3.xdt.internal.common.core.X3CommonCore;
import com.zenvonor.x3.xdt.internal.common.core.X3SecurityHelper;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

public class X3UpdateManager {

	IX3Session session;
	X3ConnectionConfig config;
	
	/**
	 * Entries are uploaded in this order; only the first two are created with needReconnection
	 * set.
	 */
	List<UpdateEntry> entryList = new ArrayList<UpdateEntry>();
	/**
	 * Location tag checked by preCleanup and folder passed to compile and updateSource; when null,
	 * UpdateEntry.update returns false without uploading.
	 */
	private String folderRef;
	
	/**
	 * Server file stamp captured by canUpdate; once non-null, later canUpdate calls reuse the
	 * cached lock result, and update's finally resets it.
	 */
	private String updatingStamp;
	/**
	 * True only while this manager owns the server locker content; update's finally clears the
	 * locker only in that case.
	 */
	private boolean updating;
	
	/**
	 * Version of the programs shipped with the plugin; a server copy at or above it is skipped
	 * unless its engine release check flags it.
	 */
	X3Version embeddedVersion = X3Version.parseVersion(X3CommonCore.getDefault().getCoreProgramVersion());
	
	public X3UpdateManager(IX3Session session, String folderRef) {
		
		this.folderRef = folderRef;
		this.session = session;
		this.config = session.getConnectionConfig();
		
		entryList.add(new UpdateEntry("AXDTMAIN", true));
		entryList.add(new UpdateEntry("AXDTCOR_", true));
		entryList.add(new UpdateEntry("AXDTDBG"));
		entryList.add(new UpdateEntry("AECLIRDV"));
		entryList.add(new UpdateEntry("AXDTEND"));
		entryList.add(new UpdateEntry("AXDTERR"));
	}

	/**
	 * @return true if an update of the programs was performed
	 */
	public boolean update(IProgressMonitor monitor) {
		try {
			
			if (! needUpdate(true)) {
				return false;
			}
			
			if (! canUpdate()) {
				return false;
			}
			
			if (! needUpdate(false)) {
				return false;
			}
			
			// True is returned once this loop finishes, whatever each entry's upload returned.
			for (UpdateEntry prog : entryList) {
				if (prog.requireUpdate) {
					prog.update();
				}
			}
			return true;
		} catch (Exception ex) {
			session.logException("Failed to update!", ex);
			return false;
		} finally {
			// A run refused by another holder's lock has updating false, so it leaves that
			// holder's locker content untouched.
			if (updating) {
				session.putUpdateLockerFileContent(null);
			}
			updating = false;
			updatingStamp = null;
		}
	}
	
	/**
	 * Deletes the programs whose location on the target folder is not
	 * under the current folder-ref.
	 * 
	 * @return true if done something
	 */
	public boolean preCleanup() {

		// Needs a live connection and a non-empty folderRef; otherwise nothing is deleted and
		// false is returned.
		if (session.isConnected() && folderRef != null && folderRef.isEmpty() == false)
		{
			boolean preCleanup = false;
			String folder = session.getFolder();
			for (UpdateEntry prog : entryList) {
				String location = prog.getLocation();
				if (location != null
						&& !location.isEmpty()
						&& location.indexOf("@" + folderRef + ".TRT/") < 0) {
					session.deleteFile(folder, X3FileType.SOURCE_TYPE.getRelativePath(prog.qualifiedTargetName));
					session.deleteFile(folder, X3FileType.ADX_TYPE.getRelativePath(prog.qualifiedTargetName));
					preCleanup = true;
				}
			}
			return preCleanup;
		}
		return false;

	}
	
	/**
	 * Flags an entry when the runtime engine release is newer than the release it was generated
	 * for, or when the server version is below the embedded one and either a force rule applies or
	 * the hashes differ; silent only suppresses logging.
	 */
	private boolean needUpdate(boolean silent) throws Exception {
		
		String pluginVersion = X3CommonCore.getDefault().getBundleVersionString();
		boolean needUpdate = false;
		X3EngineVersion rtmVersion = X3EngineVersion.get(session.getEngineVersion());

		for (UpdateEntry prog : entryList) {
			
			// Clears the cached server version so each pass queries the server again.
			prog.reset();
			X3Version serverVersion = prog.getTargetVersion();
			X3EngineVersion generatedVersion = prog.getGeneratedVersion();
			
			// Example: runtime release 3 against generated release 2 flags the entry without
			// checking version or hash.
			if (rtmVersion.getRelease() > generatedVersion.getRelease()) {
				prog.requireUpdate = true;
				needUpdate = true;
				continue;
			}
			
			// An equal or newer server version ends the check for this entry.
			if (serverVersion.compareTo(embeddedVersion) >= 0) {
				continue;
			}

			if (! silent) {
				session.logInfo("'"+prog.qualifiedTargetName+"' is candidate for updating: "+
						"serverVersion=" + serverVersion + ", embeddedVersion=" + embeddedVersion);
			}

			String serverHash = prog.getTargetHash();
			String embeddedHash = prog.getEmbeddedHash();

			boolean forceUpdate = false;
			// Forcing applies only when the running plugin version does not end in ".qualifier": a
			// missing server-side plugin version, or one ending in ".qualifier", forces the
			// upload.
			if (! pluginVersion.endsWith(".qualifier")) {
				String serveurPluginVersion = session.getPluginVersion(prog.qualifiedTargetName);
				forceUpdate = serveurPluginVersion == null || serveurPluginVersion.endsWith(".qualifier");
			}
			if (! silent) {
				session.logInfo("Signature comparision of '"+prog.qualifiedTargetName+"': " +
						"serverHash=" + serverHash + ", embeddedHash=" + embeddedHash);
			}

			// A failed embedded load yields "", which differs from any non-empty server hash, so
			// the entry is then still flagged.
			if (forceUpdate || ! embeddedHash.equals(serverHash)) {
				if (forceUpdate && ! silent) {
					session.logInfo("Force update!");
				}
				prog.requireUpdate = true;
				needUpdate = true;
			} else {
				if (! silent) {
					session.logInfo("Signature are equal! Skip update.");
				}
			}
		}
		return needUpdate;
	}
	
	/**
	 * True when any entry created with needReconnection is flagged for update.
	 */
	public boolean requireReconnection() {
		for (UpdateEntry prog : entryList) {
			if (prog.requireReconnection()) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Deletes only the source file of flagged entries, and only when the evaluated expression
	 * succeeds and yields true; folder stays null when getFolder throws.
	 */
	public void cleanup(IProgressMonitor monitor) {
		String folder = null;
		try {
			folder = session.getFolder();
		} catch (Exception e) {
			e.printStackTrace();
		}
		X3EvalResult res = session.eval("GADONIX<>2");
		if (res.success() && res.getAsBoolean()) {
			for (UpdateEntry prog : entryList) {
				if (prog.requireUpdate) {
					session.deleteFile(folder, X3FileType.SOURCE_TYPE.getRelativePath(prog.qualifiedTargetName));
				}
			}
		}
	}
	
	/**
	 * Reads the server's current stamp by writing and deleting a temporary file, then compares it
	 * with the stamp held in the locker content. Example: locker 1000 and current 1500 gives 500,
	 * below 900, so the update is refused; at 1900 or later the locker is overwritten and taken.
	 * Empty or absent locker content is taken at once.
	 */
	private boolean canUpdate() {
		if (updatingStamp == null) {
			UUID uuid = UUID.randomUUID();
			String timeMarkerFile = uuid.toString();
			String timeMarkerFilePath = "tmp/" + timeMarkerFile + ".dat";
			session.putFile(timeMarkerFilePath, timeMarkerFile);
			updatingStamp = session.getFileStamp(timeMarkerFilePath);
			session.deleteFile(timeMarkerFilePath);
			
			String updateMarkerContent = session.getUpdateLockerFileContent();
			if (updateMarkerContent != null && ! updateMarkerContent.isEmpty()) {
				int fileStamp = Integer.parseInt(updateMarkerContent);
				int currentStamp = Integer.parseInt(updatingStamp);
				if (currentStamp - fileStamp < 15*60) {
					// skip update
					session.logError("An update is in progress, please retry later!");
					updating = false;
					return false;
				} else {
					session.putUpdateLockerFileContent(updatingStamp);
				}
			} else {
				session.putUpdateLockerFileContent(updatingStamp);
			}
			updating = true;
		}
		return updating;
	}
	
    /**
     * Relaxes the call timeout before the query; a non-OK session status is logged, but the
     * version string is still returned.
     */
    private String relaxedGetProgramVersion(String qualifiedName) throws Exception {
		session.relaxCallTimeout(false);
    	String programVersion = session.getProgramVersion(qualifiedName);
    	IStatus status = session.getStatus();
    	if (! status.isOK()) {
    		session.logError(status.getMessage());
    	}
    	return programVersion;
    }
    
	/**
	 * Pairs a server program with its embedded resource, caching the server version until reset;
	 * requireUpdate is set by needUpdate and read by update, cleanup and requireReconnection.
	 */
	final class UpdateEntry {

		private final String targetName;
		private final String sourceName;
		final boolean needReconnection;
		boolean requireUpdate;
		private final String qualifiedTargetName;
		private final String qualifiedSourceName;
		
		private X3Version targetVersion;
		private EmbeddedSourceCode sourceCode;
		boolean sourceLoaded;
		boolean updated;
		
		UpdateEntry(String targetName) {
			this(targetName, targetName, false);
		}
		UpdateEntry(String targetName, boolean needReconnection) {
			this(targetName, targetName, needReconnection);
		}
		UpdateEntry(String targetName, String sourceName) {
			this(targetName, sourceName, false);
		}
		UpdateEntry(String targetName, String sourceName, boolean needReconnection) {
			this.targetName = targetName;
			this.sourceName = sourceName;
			this.needReconnection = needReconnection;
			this.sourceCode = new EmbeddedSourceCode(targetName, sourceName);
			this.qualifiedSourceName = sourceCode.getQualifiedName();
			// sourceName only selects the embedded resource path; both qualified names are derived
			// from targetName.
			this.qualifiedTargetName = X3SessionManager.getQualifiedSourceName(targetName);
		}

		protected void reset() {
			this.targetVersion = null;
		}

		public X3Version getTargetVersion() throws Exception {
			if (this.targetVersion == null) {
				this.targetVersion = X3Version.parseVersion(relaxedGetProgramVersion(qualifiedTargetName));
			}
			return this.targetVersion;
		}
		
		public X3Version getSourceVersion() throws Exception {
			return embeddedVersion;
		}
		
		public String getTargetHash() {
			return session.getProgramHash(qualifiedTargetName);
		}
		
		public X3EngineVersion getGeneratedVersion() {
			return X3EngineVersion.get(session.getProgramGeneratedVersion(qualifiedTargetName));
		}
		
		public String getLocation() {
			return session.getProgramLocation(qualifiedTargetName);
		}
		
		/**
		 * Loads the resource lazily; after a failed load sourceLoaded stays false, so the next
		 * call retries, and "" is returned meanwhile.
		 */
		public String getEmbeddedHash() {
			if (sourceLoaded == false) {
				sourceLoaded = load();
			}
			if (! sourceLoaded) {
				return "";
			}
			return sourceCode.getHashString();
		}
		
		boolean requireReconnection() {
			if (! needReconnection) {
				return false;
			}
			if (! requireUpdate) {
				return false;
			}
			return true;
		}
		
		private boolean load() {
			try {
				sourceCode.load();
				return true;
			} catch (Exception e) {
				session.logException("Failed to load embedded content of '"+qualifiedSourceName+"' version "+embeddedVersion+".", e);
			}
			return false;
		}
		
		/**
		 * When the server reports an empty version but a non-empty .src file exists, it compiles
		 * that file first, and a compile failure is only logged. On a successful upload it flushes
		 * the server process context and marks the entry updated; either outcome is logged with
		 * both hashes.
		 */
		private boolean update() throws Exception
		{
			String folder = folderRef;
			if (folder == null) {
				return false;
			}
			String message = "";
			boolean succeed = false;
			X3Version serverVersion = getTargetVersion();
			try {
				if (X3Version.emptyVersion.equals(serverVersion)) {
					int size = session.getFileSize("TRT/" + qualifiedTargetName + ".src");
					if (size > 0) {
						session.compileFile(qualifiedTargetName, folder);
					}
				}
			} catch (Exception e) {
				session.logException("Failed to check and compile '"+qualifiedTargetName+"'", e);
			}
			
			String serverHash = getTargetHash();
			String embeddedHash = getEmbeddedHash();
			
			String from;
			if (X3Version.emptyVersion.equals(serverVersion)) {
				from = "<missing>";
				message += qualifiedTargetName + " version '" + embeddedVersion + "' with hash '" + embeddedHash + "' is missing in target folder.";
			} else {
				from = "version '" + serverVersion.toString() + "'";
				message += qualifiedTargetName + " " + from + " with hash '" + serverHash + "' is out of date in target folder."; 
			}
			succeed = updateWithSadfsq(from, folder);
			
			if (succeed) {
				session.flushServerProcessContext();
				updated = true;
				message += " Uploading version '" + embeddedVersion + "' with hash '" + embeddedHash + "' succeeded.";
				session.logInfo(message);
			} else {
				message += " Uploading of version '" + embeddedVersion + "' with hash '" + embeddedHash + "' failed.";
				session.logError(message);
			}
			return succeed;
		}
		
		/**
		 * The engine version must be set before complete and getContent, because the syntax
		 * rewrite in getContent reads it; a failure in complete returns false without uploading.
		 */
		private boolean updateWithSadfsq(String fromVersion, String folder) throws Exception {
			
			String programName = sourceCode.getQualifiedName();
			
			sourceCode.setTargetEngineVersion(session.getEngineVersion());
			
			try {
				sourceCode.complete(getSourceVersion().toString(), config.getX3Login());
			} catch (Exception e) {
				session.logException("Failed to finalize embedded content of '"+qualifiedSourceName+"' version "+embeddedVersion+".", e);
				return false;
			}
			
			boolean result = session.updateSource(folder, programName, sourceCode.getContent());
							
			if (X3CommonCore.DEBUG_SESSION) { 
				System.out.println(sourceCode.getTargetName() + " Sadfsq update: " + programName + " process from " + fromVersion + " to version='" + getSourceVersion() + "', result=" + result);
			}
			return result;
		}
	}
	
	/**
	 * Expected call order is load, then complete, then getContent; complete loads on its own when
	 * content is still null.
	 */
	static final class EmbeddedSourceCode {

		String sourceName;
		String sourcePath;
		String qualifiedName;
		String targetName;
		String targetEngineVersion;
		
		StringBuilder content;
		String hashString;
		boolean completed;
		
		EmbeddedSourceCode(String targetName) {
			this(targetName, targetName);
		}
		
		EmbeddedSourceCode(String targetName, String sourceName) {
			this.sourceName = sourceName;
			this.targetName = targetName;
			this.sourcePath = X3SessionManager.getEmbeddedSourcePath(sourceName);
			this.qualifiedName = X3SessionManager.getQualifiedSourceName(targetName);
		}

		public String getTargetName() {
			return this.targetName;
		}
		
		public String getQualifiedName() {
			return qualifiedName;
		}
		
		public void setTargetEngineVersion(String version) {
			targetEngineVersion = version;
		}
		
		void load() throws UnsupportedEncodingException, NoSuchAlgorithmException {
			
			content = XdtEnvironment.loadFileContent("com.zenvonor.x3.xdt.common.core", sourcePath, XdtEnvironment.UTF_8);
			// The hash covers the raw resource text before any header or functions are appended,
			// so it matches the value written into GETHASH.
			hashString = "MD5:" + X3SecurityHelper.getMD5Hex(content.toString(), "UTF-8", 32, '0');
		}
		
		/**
		 * Applies the engine-specific rewrites, then normalises CRLF and lone CR line endings to
		 * LF.
		 */
		public String getContent() {
			String content = sourceContentReplacement(this.content);
			return (content.replace("\r\n", "\n").replace("\r", "\n"));
		}
		
		public String getHashString() {
			return hashString;
		}

		/**
		 * Runs once per instance. A header is inserted only when the text does not already start
		 * with "#<AdxT", and each appended function returns one piece of upload metadata.
		 */
		void complete(String version, String login) throws UnsupportedEncodingException, NoSuchAlgorithmException {
			
			if (completed) {
				return;
			}
			if (content == null) {
				load();
			}
			if (! "#<AdxT".equals(content.substring(0, "#<AdxT".length()))) {
				content.insert(0, XdtResourceHelper.makeHeader(version) + "\n");
			}
			appendBasicFunction("GETVERSION", version);
			appendBasicFunction("GETHASH", hashString);
			appendBasicFunction("GETUPDATESTAMP", X3Session.getTimestamp());
			appendBasicFunction("GETUPDATELOGIN", login);
			appendBasicFunction("GETUPDATEHOST", XdtEnvironment.getLocalHostName());
			appendBasicFunction("GETUPDATERUNTIME", targetEngineVersion);
			appendBasicFunction("GETPLUGINVERSION", X3CommonCore.getDefault().getBundleVersionString());
			appendBasicFunction("GETLOCATION", "adxpno(0)", false);
			
			content.append("\n");
			
			completed = true;
		}
		
		private void appendBasicFunction(String name, String value) {
			appendBasicFunction(name, value, true);
		}
		/**
		 * Example: ("GETVERSION", "1.0") appends a newline and `Funprog GETVERSION() : End "1.0"`;
		 * with isLiteral false the value, such as adxpno(0), is left unquoted.
		 */
		private void appendBasicFunction(String name, String value, boolean isLiteral) {
			content.append("\n");
			content.append("Funprog "+name+"() : End ");
			if (isLiteral) content.append("\"");
			content.append(value);
			if (isLiteral) content.append("\"");
		}
		
		/**
		 * A DEBUG engine gets the text unchanged. Example: engine 16.100 gets the Append rewrite
		 * (revision below 109) and the datetime rewrite (major below 17), but not the timestamp
		 * rewrite (major not below 16).
		 */
		private String sourceContentReplacement(StringBuilder content) {
			
			String contentStr = content.toString();
			X3EngineVersion engineVersion = X3EngineVersion.get(targetEngineVersion);
			if (X3EngineVersion.DEBUG.equals(engineVersion)) {
				return contentStr;
			}
			
			int major = engineVersion.getMajor();
			int revision = engineVersion.getRevision();
			
			if (major < 16 || (major == 16 && revision < 109)) {
				// rewrite "Append var, value" statements as "var += value"
				contentStr = contentStr.replaceAll("(?i)(append)\\s+([a-zA-Z0-9\\(\\)\\[\\]_]+)\\s*,\\s*(.+?)", "$2 += $3");
			}
			
			if (major < 16 ) {
				// emulate timestamp$ from date$ and time
				String replacement = Matcher.quoteReplacement("num$(((nday(date$) - nday('19700101'))*86400+time)*1000)");
				// The captured preceding character must not be a double quote and is re-emitted
				// through $1; quoteReplacement keeps the $ signs in the replacement literal.
				contentStr = contentStr.replaceAll("([^\"])\\btimestamp\\$"  , "$1" + replacement);
			}

			if (major < 17 ) {
				// emulate num$(datetime$) from date$ and time$
				String replacement = Matcher.quoteReplacement("format$('D:YYYY[-]MM[-]DD', date$) + 'T' + time$");
				contentStr = contentStr.replaceAll("([^\"])\\bnum\\$\\(datetime\\$\\)", "$1" + replacement);
			}
			return contentStr;
		}

	}

}
