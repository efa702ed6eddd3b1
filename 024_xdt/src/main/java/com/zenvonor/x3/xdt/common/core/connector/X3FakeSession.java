/*
 * Stands in for a server session without ever contacting a server: every IX3Session operation
 * answers at once with null, false, zero, an empty string or array, or an ERROR status, and the
 * void operations do nothing. No fields exist, so calls may come in any order and repeating one
 * gives the same answer. The two submit methods return FutureTask objects that the session never
 * runs itself; whatever they report happens only when the caller runs or cancels the returned
 * future. Callers must handle null from many lookups, while the list-style lookups return empty
 * arrays or lists that can be iterated directly.
 */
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
import com.zenvonor.x3.xdt.common.core.connector.command.IX3CommandCallback;
import com.zenvonor.x3.xdt.common.core.connector.command.X3CommandBase;
import com.zenvonor.x3.xdt.common.core.connector.invoke.X3CompileResult;
import com.zenvonor.x3.xdt.common.core.connector.invoke.X3EvalResult;
import com.zenvonor.x3.xdt.common.core.connector.invoke.X3LockResult;
import com.zenvonor.x3.xdt.common.core.connector.invoke.X3PendingRunResult;
import com.zenvonor.x3.xdt.common.core.connector.invoke.X3Result;
import com.zenvonor.x3.xdt.common.core.diagnostics.StatusInfo;
import com.zenvonor.x3.xdt.common.core.metadata.X3Language;
import com.zenvonor.x3.xdt.common.core.util.URI;

import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class X3FakeSession implements IX3Session {

	/**
	 * Returns an unstarted FutureTask whose work yields null; FutureTask calls done() once the
	 * task finishes or is cancelled, so running or cancelling the returned future reports "Not
	 * Connected" with a null result to commandCallback, and calling get() before either blocks.
	 */
	@Override
	public Future<?> submit(final X3CommandBase command, final IX3CommandCallback commandCallback) {
		return new FutureTask<Object>(new Callable<Object>() {
			@Override
			public Object call() throws Exception {
				return null;
			}
		}) {
			@Override
			protected void done() {
				// commandCallback is only dereferenced here, so a null callback surfaces as a
				// NullPointerException when done() runs, not when submit is called.
				commandCallback.complete("Not Connected", null);
			}
		};
	}

	/**
	 * The supplied callable is ignored: if the returned future is run it completes with null and
	 * done() reports nothing to anyone.
	 */
	@Override
	public Future<?> submit(final Callable<?> callable) {
		return new FutureTask<Object>(new Callable<Object>() {
			@Override
			public Object call() throws Exception {
				return null;
			}
		}) {
			@Override
			protected void done() {
			}
		};

	}

	/**
	 * No connection is ever opened, so there is nothing to close.
	 */
	@Override
	public void disconnect() {

	}

	@Override
	public X3EvalResult eval(String expression) {
		return null;
	}

	@Override
	public X3Result setUserParameter(String param, String value) {
		return null;
	}

	@Override
	public X3EvalResult getUserParameter(String param) {
		return null;
	}

	/**
	 * Gives a typed empty array from XdtObjectInfo instead of null, so callers can loop over it;
	 * the folder-filtered overload of getSessionsList returns null instead.
	 */
	@Override
	public XdtSessionInfo[] getSessionsList(String filter) {
		return XdtObjectInfo.getEmptyArray(XdtSessionInfo.class);
	}

	@Override
	public X3Result attachProcess(String host, int port, String processId) {
		return null;
	}

	/**
	 * Every file is reported as absent, whatever folder, name, extension or directory is asked
	 * for.
	 */
	@Override
	public boolean isFileOnServer(String folder, String fileName, String extension,
			String directory) {
		return false;
	}

	@Override
	public String sadfsqGetFileContent(String x3Folder, String fileDir, String fileName, String fileExt) {
		return null;
	}

	@Override
	public String getOption(String key) {
		return null;
	}

	@Override
	public void setOption(String key, String value) {
	}

	/**
	 * Opening always fails with an ERROR StatusInfo, so any caller that checks the returned
	 * severity treats the session as unusable.
	 */
	@Override
	public IStatus open(IProgressMonitor monitor) {
		return new StatusInfo(IStatus.ERROR, "Not implemeted");
	}

	@Override
	public String getFolderInfo() {
		return null;
	}

	@Override
	public String getFolder() {
		return null;
	}

	@Override
	public String getRefFolder() {
		return null;
	}

	@Override
	public String getStatusMessage() {
		return null;
	}

	/**
	 * Reports OK even though open fails and isConnected returns false, so this status alone does
	 * not show that no server is reachable.
	 */
	@Override
	public IStatus getStatus() {
		return Status.OK_STATUS;
	}

	@Override
	public X3Result setMethodInfo(String program, String method, String values,
			String text) {
		return null;
	}

	/**
	 * The method, view, table and mask lookups here return null, unlike the index and field
	 * lookups further down, which return empty arrays.
	 */
	@Override
	public XdtMethodInfo[] getMethodInfo(String program, String method) {
		return null;
	}

	@Override
	public XdtObjectInfo[] getViewInfo(String viewCode) {
		return null;
	}

	@Override
	public XdtObjectInfo[] getTableInfo(String tableCode) {
		return null;
	}

	@Override
	public XdtObjectInfo[] getMaskInfo(String maskCode) {
		return null;
	}

	@Override
	public void deleteFile(String name, String folder, String condition, boolean deleteAdx,
			X3FileType fileType) {
	}

	@Override
	public String getAxdtmainVersion() {
		return null;
	}

	/**
	 * Nothing is stored: the ERROR status signals the write failed, and the server-side content is
	 * unchanged.
	 */
	@Override
	public IStatus putFile(String folder, X3FileType fileType, String fileName, String contents) {
		return new StatusInfo(IStatus.ERROR, "Not implemented");
	}

	/**
	 * Returns an empty string for any file, including one just passed to putFile, since no content
	 * is kept.
	 */
	@Override
	public String getFileContent(String folder, X3FileType fileType, String fileName) {
		return "";
	}

	@Override
	public String initEnv() {
		return null;
	}

	@Override
	public String handCheck() {
		return null;
	}

	@Override
	public String getEngineVersion() {
		return null;
	}

	/**
	 * Always false, which is the reliable way for callers to tell this session from a live one.
	 */
	@Override
	public boolean isConnected() {
		return false;
	}

	@Override
	public String getSolutionName() {
		return null;
	}

	/**
	 * Index and field lookups return typed empty arrays from XdtObjectInfo for any code, so
	 * iteration works without a null check.
	 */
	@Override
	public XdtTableIndexInfo[] getViewIndex(String viewCode) {
		return XdtObjectInfo.getEmptyArray(XdtTableIndexInfo.class);
	}

	@Override
	public XdtTableIndexInfo[] getTableIndex(String tableCode) {
		return XdtObjectInfo.getEmptyArray(XdtTableIndexInfo.class);
	}

	@Override
	public XdtViewFieldInfo[] getViewFields(String viewCode) {
		return XdtObjectInfo.getEmptyArray(XdtViewFieldInfo.class);
	}

	@Override
	public XdtTableFieldInfo[] getTableFields(String tableCode) {
		return XdtObjectInfo.getEmptyArray(XdtTableFieldInfo.class);
	}

	@Override
	public XdtMaskFieldInfo[] getMaskFields(String maskCode) {
		return XdtObjectInfo.getEmptyArray(XdtMaskFieldInfo.class);
	}

	@Override
	public X3EvalResult evalueExpression(String expression) {
		return null;
	}

	@Override
	public String getObjectLabel(String object, String key) {
		return null;
	}

	@Override
	public XdtObjectInfo[] getModules() {
		return null;
	}

	@Override
	public X3Result setFileProperties(String name, String values, String text) {
		return null;
	}

	@Override
	public XdtProcessInfo[] getFileProperties(String name) {
		return null;
	}

	@Override
	public void setConnectorHandler(IXdtConnectorHandler handler) {
	}

	@Override
	public void updateLockedFilesList() {
	}

	@Override
	public void removeFromLockedFilesList(String filename) {
	}

	@Override
	public void unlockFile(String folder, X3FileType fileType, String name) {
	}

	/**
	 * No lock is taken and null is returned, so callers must handle a null X3LockResult;
	 * unlockFile and the locked-file list updates are likewise no-ops.
	 */
	@Override
	public X3LockResult lockFile(String folder, X3FileType fileType, String name) {
		return null;
	}

	@Override
	public boolean isParameter(String param) {
		return false;
	}

	@Override
	public XdtFileInfo[] getLockedFilesList() {
		return XdtObjectInfo.getEmptyArray(XdtFileInfo.class);
	}

	/**
	 * Returns an empty list from XdtObjectInfo, matching the empty array from getLockedFilesList,
	 * since no locks are ever recorded.
	 */
	@Override
	public List<XdtFileInfo> getLockedFiles() {
		return XdtObjectInfo.getEmptyList(XdtFileInfo.class);
	}

	@Override
	public String getLocalMenu(int chapter, int number, int file) {
		return null;
	}

	@Override
	public String getHelpPath() {
		return "";
	}

	@Override
	public XdtGlobalVarsInfo getGlobalVarInfo(String code) {
		return null;
	}

	/**
	 * Both getFiles overloads return a new zero-length array whatever the folder, filter or
	 * maxFiles value.
	 */
	@Override
	public String[] getFiles(String folder, String extension, String directory) {
		return new String[0];
	}

	@Override
	public String[] getFiles(String folder, String startingName, String filter, int maxFiles,
			String extension, String directory) {
		return new String[0];
	}

	@Override
	public X3EvalResult getEclipseParameters() {
		return null;
	}

	@Override
	public X3ConnectionConfig getConnectionConfig() {
		return null;
	}

	@Override
	public String getProgramLocation(String fileName) {
		return null;
	}

	@Override
	public InetAddress getLocalHostAddress() {
		return null;
	}

	@Override
	public InetAddress getHostAddress() {
		return null;
	}

	@Override
	public X3CompileResult compileFile(String name, String folder) {
		return null;
	}

	@Override
	public void deleteFile(String folder, String filePath) {
	}

	@Override
	public String getActualSystemLogin() {
		return null;
	}

	@Override
	public X3PendingRunResult addPendingRun(String name, String workspace, String alias,
			String runType, String uid, int dbgPort, String dbgMachine) {
		return null;
	}

	@Override
	public X3PendingRunResult addPendingRun(String name, String workspace, String alias) {
		return null;
	}

	@Override
	public String getPidSystemLogin(int pid) {
		return null;
	}

	/**
	 * Returns null, unlike the single-argument getSessionsList, which returns an empty array.
	 */
	@Override
	public XdtSessionInfo[] getSessionsList(String folder, String filter) {
		return null;
	}

	@Override
	public String putUpdateLockerFileContent(String content) {
		return null;
	}

	@Override
	public boolean updateSource(String x3Folder, String fileName, String content) {
		return false;
	}

	@Override
	public String getUpdateLockerFileContent() {
		return null;
	}

	@Override
	public String getFileStamp(String filePath) {
		return null;
	}

	@Override
	public String getProgramVersion(String fileName) {
		return null;
	}

	@Override
	public String getProgramGeneratedVersion(String fileName) {
		return null;
	}

	@Override
	public void deleteFile(String filePath) {
	}

	@Override
	public String putFile(String filePath, String content) {
		return null;
	}

	/**
	 * Every path reports size 0, so a zero here does not distinguish an empty file from a missing
	 * one.
	 */
	@Override
	public int getFileSize(String filePath) {
		return 0;
	}

	@Override
	public String getProgramHash(String fileName) {
		return null;
	}

	@Override
	public String getPluginVersion(String fileName) {
		return null;
	}

	@Override
	public List<X3Language> getLanguages() {
		return null;
	}

	/**
	 * All four log methods discard their message and exception.
	 */
	@Override
	public void logException(String msg, Throwable e) {
	}

	@Override
	public void logError(String msg) {
	}

	@Override
	public void logWarning(String msg) {
	}

	@Override
	public void logInfo(String msg) {
	}

	@Override
	public String getLocale() {

		return null;
	}

	/**
	 * No call timeout exists to change: both this and relaxCallTimeout return 0 and keep no state,
	 * so the permanent flag has no effect.
	 */
	@Override
	public int tightenCallTimeout() {

		return 0;
	}

	@Override
	public int relaxCallTimeout(final boolean permanent) {

		return 0;
	}

	@Override
	public URI getDebugProxyAddress() {

		return null;
	}

	@Override
	public void flushServerProcessContext() {
	}

	/**
	 * No environment is read, so no X3EnvironmentInfo is built and callers receive null.
	 */
	@Override
	public X3EnvironmentInfo getEnvInfo() {

		return null;
	}
}
