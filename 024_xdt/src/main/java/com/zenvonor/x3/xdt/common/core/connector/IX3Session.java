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
	IStatus open(IProgressMonitor progressMonitor);

	boolean isConnected();

	void disconnect();

	InetAddress getHostAddress();

	InetAddress getLocalHostAddress();

	IStatus getStatus();

	String getStatusMessage();

	XdtObjectInfo[] getTableInfo(String tableName);

	XdtObjectInfo[] getViewInfo(String viewName);

	XdtObjectInfo[] getMaskInfo(String maskName);

	XdtMethodInfo[] getMethodInfo(String objectName, String methodObjectType);

	XdtTableFieldInfo[] getTableFields(String tableName);

	XdtViewFieldInfo[] getViewFields(String viewName);

	XdtTableIndexInfo[] getTableIndex(String tableName);

	XdtTableIndexInfo[] getViewIndex(String viewName);

	XdtMaskFieldInfo[] getMaskFields(String maskName);

	XdtGlobalVarsInfo getGlobalVarInfo(String globalVarsName);

	XdtObjectInfo[] getModules();

	List<XdtFileInfo> getLockedFiles();

	String getHelpPath();

	String getSolutionName();

	String getEngineVersion();

	String getRefFolder();

	String getFolder();

	String getFolderInfo();

	String getOption(String optionName);

	void setOption(String optionName, String optionValue);

	String handCheck();

	String initEnv();

	String getAxdtmainVersion();

	void flushServerProcessContext();

	String getFileContent(String fileName, X3FileType fileType, String folderName);

	IStatus putFile(String fileName, X3FileType fileType, String folderName, String newFileContent);

	/**
	 * Both the confirmation flag and the caller name are passed through with the delete request,
	 * next to the target's type and folder.
	 */
	void deleteFile(String fileName, String folderName, String calledBy, boolean hasConfirmDelete, X3FileType fileType);

	/**
	 * The returned lock result tells whether the file was obtained; unlockFile takes the same
	 * name, type and folder to release it.
	 */
	X3LockResult lockFile(String fileName, X3FileType fileType, String folderName);

	void unlockFile(String fileName, X3FileType fileType, String folderName);

	X3CompileResult compileFile(String fileName, String folderName);

	X3PendingRunResult addPendingRun(String objectName, String actionName, String parameter);

	X3PendingRunResult addPendingRun(String objectName, String actionName, String folderName, String solutionName, String server, int port, String userName);

	XdtProcessInfo[] getFileProperties(String fileName);

	X3Result setFileProperties(String moduleName, String parameter, String value);

	X3Result setMethodInfo(String objectName, String methodName, String holding, String localeName);

	String getLocalMenu(int menuNumber, int firstEntry, int lastEntry);

	/**
	 * maxCount caps how many names the server returns; the other arguments narrow the search by
	 * type, pattern, sort order and project.
	 */
	String[] getFiles(String fileType, String filePattern, String sortCriterion, int maxCount, String projectName, String projectPath);

	String[] getFiles(String filePattern, String sortCriterion, String projectName);

	/**
	 * Refreshes the cached list of locked files from the server; getLockedFilesList returns that
	 * cached list without calling the server again.
	 */
	void updateLockedFilesList();

	XdtFileInfo[] getLockedFilesList();

	void removeFromLockedFilesList(String fileName);

	void setConnectorHandler(IXdtConnectorHandler connectorHandler);

	String getObjectLabel(String objectType, String localeName);

	X3EvalResult evalueExpression(String expression);

	String sadfsqGetFileContent(String filePath, String fileType, String projectName, String projectPath);

	boolean isFileOnServer(String variablePath, String fileType, String projectName, String projectPath);

	/**
	 * Attaches to a running server process given its login and process id; the result reports
	 * success or the server's error.
	 */
	X3Result attachProcess(String login, int processId, String token);

	URI getDebugProxyAddress();

	/**
	 * The timeout is passed as text, matching the string arguments the remote session functions
	 * take.
	 */
	XdtSessionInfo[] getSessionsList(String timeout);

	X3EvalResult getUserParameter(String pathRoot);

	X3Result setUserParameter(String parameterName, String locks);

	boolean isParameter(String parameterName);

	/**
	 * Returns Eclipse parameters
	 *
	 * @return Eclipse parameters wrapped in a <code>X3EvalResult</code>
	 */
	X3EvalResult getEclipseParameters();

	X3ConnectionConfig getConnectionConfig();

	String getActualSystemLogin();

	String getPidSystemLogin(int processId);

	XdtSessionInfo[] getSessionsList(String timeout, String del);

	String putUpdateLockerFileContent(String newFileContent);

	String getPluginVersion(String fileName);

	String getProgramHash(String fileName);

	String getProgramVersion(String fileName);

	String getProgramGeneratedVersion(String fileName);

	String getProgramLocation(String fileName);

	int getFileSize(String variablePath);

	String getFileStamp(String fileName);

	String putFile(String fileName, String newFileContent);

	String getUpdateLockerFileContent();

	void deleteFile(String fileName);

	boolean updateSource(String filePath, String fileType, String projectName);

	void logException(String string, Throwable e);

	void logError(String string);

	void logWarning(String string);

	void logInfo(String string);

	/**
	 * Shortens the timeout applied to remote calls and returns the new value; relaxCallTimeout
	 * restores it, so calls are expected to come in pairs.
	 */
	int tightenCallTimeout();

	/**
	 * Restores the remote call timeout; force asks for the update to be applied even when no
	 * remote operation is in progress.
	 */
	int relaxCallTimeout(boolean force);

	List<X3Language> getLanguages();

	String getLocale();

	X3EnvironmentInfo getEnvInfo();

	X3EvalResult eval(String userParameter);

	void deleteFile(String filePath, String fileType);

}
