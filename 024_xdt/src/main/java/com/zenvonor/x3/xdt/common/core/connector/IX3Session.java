package com.zenvonor.x3.xdt.common.core.connector;

import com.zenvonor.x3.xdt.common.core.X3FileType;
import com.zenvonor.x3.xdt.common.core.agent.client.XdtFileInfo;
import com.zenvonor.x3.xdt.common.core.agent.client.XdtGlobalVarsInfo;
import com.zenvonor.x3.xdt.common.core.agent.client.XdtMaskFieldInfo;
import com.zenvonor.x3.xdt.common.core.agent.client.XdtMethodInfo;
import com.zenvonor.x3.xdt.common.core.agent.client.XdtObjectInfo;
import com.zenvonor.x3.xdt.common.core.agent.client.XdtProcessInfo;
import com.zenvonor.x3.xdt.common.core.agent.client.XdtSessionInfo;
import com.zenvonor.x3.xdt.common.core.agent.client.XdtTableFieldInfo;
import com.zenvonor.x3.xdt.common.core.agent.client.XdtTableIndexInfo;
import com.zenvonor.x3.xdt.common.core.agent.client.XdtViewFieldInfo;
import com.zenvonor.x3.xdt.common.core.connector.command.IX3CommandExecutor;
import com.zenvonor.x3.xdt.common.core.connector.invoke.X3CompileResult;
import com.zenvonor.x3.xdt.common.core.connector.invoke.X3EvalResult;
import com.zenvonor.x3.xdt.common.core.connector.invoke.X3LockResult;
import com.zenvonor.x3.xdt.common.core.connector.invoke.X3PendingRunResult;
import com.zenvonor.x3.xdt.common.core.connector.invoke.X3Result;
import com.zenvonor.x3.xdt.common.core.metadata.X3Language;
import com.zenvonor.x3.xdt.common.core.util.URI;

import java.net.InetAddress;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/** Current X3 connection interface */
public interface IX3Session extends IX3CommandExecutor {
	/** Not connected operational status */
	int NOT_CONNECTED = 0;
	/** Connecting operational status */
	int CONNECTING = 1;
	/** Connected operational status */
	int CONNECTED = 2;
	/** Failed operational status */
	int FAILED = 3;
	/** Lost operational status */
	int LOST = 4;
	/** Disconnected operational status */
	int DISCONNECTED = 5;
	/** String representing the "is production" property */
	String IS_PRODUCTION = "GADONIX<>2";

	/**
	 * Opens the connection and reports the outcome as a status rather than throwing; the progress
	 * monitor is handed in by the caller.
	 */
	IStatus open(IProgressMonitor monitor);

	boolean isConnected();

	void disconnect();

	InetAddress getHostAddress();

	InetAddress getLocalHostAddress();

	IStatus getStatus();

	String getStatusMessage();

	XdtObjectInfo[] getTableInfo(String tableCode);

	XdtObjectInfo[] getViewInfo(String viewCode);

	XdtObjectInfo[] getMaskInfo(String maskCode);

	XdtMethodInfo[] getMethodInfo(String program, String method);

	XdtTableFieldInfo[] getTableFields(String tableCode);

	XdtViewFieldInfo[] getViewFields(String viewCode);

	XdtTableIndexInfo[] getTableIndex(String tableCode);

	XdtTableIndexInfo[] getViewIndex(String viewCode);

	XdtMaskFieldInfo[] getMaskFields(String maskCode);

	XdtGlobalVarsInfo getGlobalVarInfo(String code);

	XdtObjectInfo[] getModules();

	List<XdtFileInfo> getLockedFiles();

	String getHelpPath();

	String getSolutionName();

	String getEngineVersion();

	String getRefFolder();

	String getFolder();

	String getFolderInfo();

	String getOption(String key);

	void setOption(String key, String value);

	String handCheck();

	String initEnv();

	String getAxdtmainVersion();

	void flushServerProcessContext();

	String getFileContent(String folder, X3FileType fileType, String fileName);

	IStatus putFile(String folder, X3FileType fileType, String fileName, String contents);

	/**
	 * Both deleteAdx and the condition are passed through with the delete request,
	 * next to the target's type and folder.
	 */
	void deleteFile(String name, String folder, String condition, boolean deleteAdx, X3FileType fileType);

	/**
	 * The returned lock result tells whether the file was obtained; unlockFile takes the same
	 * name, type and folder to release it.
	 */
	X3LockResult lockFile(String folder, X3FileType fileType, String name);

	void unlockFile(String folder, X3FileType fileType, String name);

	X3CompileResult compileFile(String name, String folder);

	X3PendingRunResult addPendingRun(String name, String workspace, String alias);

	X3PendingRunResult addPendingRun(String name, String workspace, String alias, String runType, String uid, int dbgPort, String dbgMachine);

	XdtProcessInfo[] getFileProperties(String name);

	X3Result setFileProperties(String name, String values, String text);

	X3Result setMethodInfo(String program, String method, String values, String text);

	String getLocalMenu(int chapter, int number, int file);

	/**
	 * maxFiles caps how many names the server returns; the other arguments narrow the search by
	 * folder, starting name, filter, extension and directory.
	 */
	String[] getFiles(String folder, String startingName, String filter, int maxFiles, String extension, String directory);

	String[] getFiles(String folder, String extension, String directory);

	/**
	 * Refreshes the cached list of locked files from the server; getLockedFilesList returns that
	 * cached list without calling the server again.
	 */
	void updateLockedFilesList();

	XdtFileInfo[] getLockedFilesList();

	void removeFromLockedFilesList(String filename);

	void setConnectorHandler(IXdtConnectorHandler handler);

	String getObjectLabel(String object, String key);

	X3EvalResult evalueExpression(String expression);

	String sadfsqGetFileContent(String x3Folder, String fileDir, String fileName, String fileExt);

	boolean isFileOnServer(String x3Folder, String fileName, String fileExt, String fileDir);

	/**
	 * Attaches to a running server process given its host, port and process id; the result reports
	 * success or the server's error.
	 */
	X3Result attachProcess(String host, int port, String processId);

	URI getDebugProxyAddress();

	/**
	 * The filter is passed as text, matching the string arguments the remote session functions
	 * take.
	 */
	XdtSessionInfo[] getSessionsList(String filter);

	X3EvalResult getUserParameter(String param);

	X3Result setUserParameter(String param, String value);

	boolean isParameter(String param);

	/**
	 * Returns Eclipse parameters
	 *
	 * @return Eclipse parameters wrapped in a <code>X3EvalResult</code>
	 */
	X3EvalResult getEclipseParameters();

	X3ConnectionConfig getConnectionConfig();

	String getActualSystemLogin();

	String getPidSystemLogin(int pid);

	XdtSessionInfo[] getSessionsList(String folder, String filter);

	String putUpdateLockerFileContent(String content);

	String getPluginVersion(String fileName);

	String getProgramHash(String fileName);

	String getProgramVersion(String fileName);

	String getProgramGeneratedVersion(String fileName);

	String getProgramLocation(String fileName);

	int getFileSize(String filePath);

	String getFileStamp(String filePath);

	String putFile(String filePath, String content);

	String getUpdateLockerFileContent();

	void deleteFile(String filePath);

	boolean updateSource(String x3Folder, String fileName, String content);

	void logException(String msg, Throwable e);

	void logError(String msg);

	void logWarning(String msg);

	void logInfo(String msg);

	/**
	 * Shortens the timeout applied to remote calls and returns the new value; relaxCallTimeout
	 * restores it, so calls are expected to come in pairs.
	 */
	int tightenCallTimeout();

	/**
	 * Relaxes the remote call timeout for the next call only, or until tightenCallTimeout when
	 * permanent is set.
	 */
	int relaxCallTimeout(boolean permanent);

	List<X3Language> getLanguages();

	String getLocale();

	X3EnvironmentInfo getEnvInfo();

	X3EvalResult eval(String expression);

	void deleteFile(String folder, String filePath);

}
