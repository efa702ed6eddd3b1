/*
 * Connector that does no work. Most methods return a fixed value (null, false, 0, an empty string,
 * Status.OK_STATUS or XdtRemoteCallResult.EMPTY), and the void methods do nothing. The exceptions
 * are submit(X3CommandBase, ...), getHostAddress() and getLocalHostAddress(), which call
 * Assert.isTrue(false) and so throw AssertionFailedException instead of returning. No method keeps
 * any state: setHandler discards its handler, so getHandler always returns null.
 */
package com.zenvonor.x3.xdt.connector;

import com.zenvonor.x3.xdt.common.core.agent.client.XdtSessionInfo;
import com.zenvonor.x3.xdt.common.core.connector.Credentials;
import com.zenvonor.x3.xdt.common.core.connector.ICredentialsContext;
import com.zenvonor.x3.xdt.common.core.connector.IXdtConnector;
import com.zenvonor.x3.xdt.common.core.connector.IXdtConnectorHandler;
import com.zenvonor.x3.xdt.common.core.connector.X3ConnectionConfig;
import com.zenvonor.x3.xdt.common.core.connector.X3InvokeWork;
import com.zenvonor.x3.xdt.common.core.connector.XdtRemoteCallResult;
import com.zenvonor.x3.xdt.common.core.connector.XdtRemoteMethod;
import com.zenvonor.x3.xdt.common.core.connector.command.IX3CommandCallback;
import com.zenvonor.x3.xdt.common.core.connector.command.X3CommandBase;
import com.zenvonor.x3.xdt.common.core.connector.invoke.X3Result;
import com.zenvonor.x3.xdt.common.core.metadata.X3Dataset;
import com.zenvonor.x3.xdt.common.core.metadata.X3Language;
import com.zenvonor.x3.xdt.common.core.util.URI;

import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class XdtFakeConnector implements IXdtConnector {

	@Override
	public Future<?> submit(X3CommandBase command, IX3CommandCallback commandCallback) {
		// Assert.isTrue(false) always throws, so a command submitted here fails at once and never
		// yields a Future.
		Assert.isTrue(false);
		return null;
	}

	@Override
	public Future<?> submit(Callable<?> callable) {
		// Unlike the command overload, this one does not throw. It returns a null Future, so a
		// caller that calls get() on the result without checking for null gets a
		// NullPointerException.
		return null;
	}

	@Override
	public InetAddress getHostAddress() {
		Assert.isTrue(false);
		return null;
	}

	@Override
	public InetAddress getLocalHostAddress() {
		Assert.isTrue(false);
		return null;
	}

	@Override
	public String getFileContents(String folder, String directory, String fileName, String extension) {
		// Returns an empty string rather than null, so callers see an empty file instead of a
		// missing one.
		return "";
	}

	@Override
	public XdtRemoteCallResult invoke(XdtRemoteMethod remoteMethod, Object[] args) {
		// Returns the shared empty result for every remote method and argument list.
		return XdtRemoteCallResult.EMPTY;
	}

	@Override
	public boolean isConnected() {
		// Always false, even after connect() is called, because no connection is ever made.
		return false;
	}

	@Override
	public String putFileContents(String folder, String directory, String fileName, String extension,
			String fileContent) {
		return "";
	}

	@Override
	public void setHandler(IXdtConnectorHandler handler) {
	}

	@Override
	public IXdtConnectorHandler getHandler() {
		return null;
	}

	/**
	 * The work object is never run, so anything waiting for its completion waits indefinitely.
	 */
	@Override
	public <T> void asyncCall(XdtRemoteMethod method, Object[] args, X3InvokeWork<T> work) {

	}

	@Override
	public <T> T syncCall(XdtRemoteMethod method, Object[] args, X3InvokeWork<T> work) {
		// Returns null without running the work, whatever type T the caller expects.
		return null;
	}

	@Override
	public boolean disconnect(boolean keepContext, IProgressMonitor monitor) {
		return false;
	}

	@Override
	public boolean sadfsqUpdateSource(String x3Folder, String fileName, String content) {

		return false;
	}

	@Override
	public IStatus getStatus() {
		// Reports OK even though isConnected() is false, so a check on status alone does not show
		// that nothing works.
		return Status.OK_STATUS;
	}

	@Override
	public String getStatusMessage() {
		return null;
	}

	@Override
	public String initEnv() {
		return null;
	}

	@Override
	public String getFolderInfo(String folder) {
		return null;
	}

	@Override
	public String getRepoMetadata() {
		return null;
	}

	@Override
	public String[] getFileList(String folder, String extension, String directory) {
		// Returns null, not an empty array, so a caller must check for null before looping over
		// the result.
		return null;
	}

	@Override
	public String getEngineVersion() {
		return null;
	}

	@Override
	public X3ConnectionConfig getConnectionConfig() {
		return null;
	}

	@Override
	public String sadfsqGetFileContent(String x3Folder, String fileDir, String fileName,
			String fileExt) {
		return null;
	}

	@Override
	public boolean isFileOnServer(String x3Folder, String fileName, String fileExt, String fileDir) {
		return false;
	}

	@Override
	public String getCoreProgramVersion(String qualifier) {
		return null;
	}

	@Override
	public String putUpdateLockerFileContent(String content) {
		return null;
	}

	@Override
	public String getUpdateLockerFileContent() {
		return null;
	}

	@Override
	public void skipUpdate(boolean skip) {

	}

	@Override
	public String getFileStamp(String fileName) {
		return null;
	}

	@Override
	public void deleteFile(String fileName) {

	}

	@Override
	public String putFile(String fileName, String fileContent) {
		return null;
	}

	@Override
	public int getFileSize(String fileName) {
		// Returns 0 for every name, so a missing file cannot be told apart from an empty one.
		return 0;
	}

	@Override
	public boolean compileFile(String x3Folder, String fileName) {
		return false;
	}

	@Override
	public int tightenCallTimeout() {
		// Both timeout methods report 0 and change nothing.
		return 0;
	}

	@Override
	public int relaxCallTimeout(boolean permanent) {
		return 0;
	}

	@Override
	public boolean connect(IProgressMonitor monitor) throws Exception {
		// Returns false without throwing, despite the throws clause, so callers see a failed
		// connection rather than an error.
		return false;
	}

	@Override
	public boolean disconnect() {
		return false;
	}

	@Override
	public URI getDebugProxyAddress() {
		return null;
	}

	@Override
	public List<X3Language> getLanguages(IProgressMonitor monitor) {
		// Returns null, not an empty list, as getDatasets does.
		return null;
	}

	@Override
	public List<X3Dataset> getDatasets(IProgressMonitor monitor) {
		return null;
	}

	@Override
	public String getFolder() {
		return null;
	}

	@Override
	public Credentials requestCredentials(ICredentialsContext context) {
		// Returns null credentials without asking anyone, whatever context is given.
		return null;
	}

	@Override
	public void deleteFile(String folder, String filePath) {

	}

	@Override
	public XdtSessionInfo[] getSessionsList(String folder, String filter) {
		return null;
	}

	@Override
	public XdtSessionInfo[] getSessionsList(String filter) {
		return null;
	}

	@Override
	public boolean traceRemote() {
		return false;
	}

	@Override
	public X3Result attachProcess(String host, int port, String processId) {

		return null;
	}
}
