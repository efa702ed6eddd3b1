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

/**
 * Placeholder connector that never connects: most methods return null, false, zero or an empty
 * string, and a few assert.
 */
public class XdtFakeConnector implements IXdtConnector {

	@Override
	public Future<?> submit(X3CommandBase command, IX3CommandCallback commandCallback) {
		// Always fails the assertion, so command submission must never reach this connector.
		Assert.isTrue(false);
		return null;
	}

	@Override
	public Future<?> submit(Callable<?> callable) {
		// Unlike the command overload this does not assert, and callers receive a null Future.
		return null;
	}

	/**
	 * Both address getters assert, so code holding this connector must not ask for host addresses.
	 */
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
	public String getFileContents(String localEnvironement, String fileDirectory, String fileName, String extension) {
		// File reads and writes return an empty string rather than null.
		return "";
	}

	@Override
	public XdtRemoteCallResult invoke(XdtRemoteMethod remoteMethod, Object[] args) {
		// Returns the shared EMPTY result so callers need no null check here.
		return XdtRemoteCallResult.EMPTY;
	}

	@Override
	public boolean isConnected() {
		// Always reports disconnected, which lets callers skip remote work.
		return false;
	}

	@Override
	public String putFileContents(String localEnvironement, String fileDirectory, String fileName, String extension,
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
	 * Does nothing, so the work callback is never invoked.
	 */
	@Override
	public <T> void asyncCall(XdtRemoteMethod remoteMethod, Object[] args, X3InvokeWork<T> work) {

	}

	@Override
	public <T> T syncCall(XdtRemoteMethod remoteMethod, Object[] args, X3InvokeWork<T> work) {
		return null;
	}

	@Override
	public boolean disconnect(boolean createContext, IProgressMonitor monitor) {
		return false;
	}

	@Override
	public boolean sadfsqUpdateSource(String fileDirectory, String destFilePath, String fileContent) {

		return false;
	}

	@Override
	public IStatus getStatus() {
		// Reports OK even though nothing is connected; isConnected is the check for a live link.
		return Status.OK_STATUS;
	}

	@Override
	public String getStatusMessage() {
		// Most remaining getters return null, so callers must handle null rather than expect an
		// empty value.
		return null;
	}

	@Override
	public String initEnv() {
		return null;
	}

	@Override
	public String getFolderInfo(String folderName) {
		return null;
	}

	@Override
	public String getRepoMetadata() {
		return null;
	}

	@Override
	public String[] getFileList(String path, String filter, String rootFolder) {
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
	public String sadfsqGetFileContent(String destFilepath, String fileDirectory, String destFileName,
			String contentIn) {
		return null;
	}

	@Override
	public boolean isFileOnServer(String server, String destFileName, String destInfo, String destFolder) {
		return false;
	}

	@Override
	public String getCoreProgramVersion(String coreFile) {
		return null;
	}

	@Override
	public String putUpdateLockerFileContent(String guardContent) {
		return null;
	}

	@Override
	public String getUpdateLockerFileContent() {
		return null;
	}

	@Override
	public void skipUpdate(boolean skipUpdate) {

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
		return 0;
	}

	@Override
	public boolean compileFile(String folderName, String fileName) {
		return false;
	}

	@Override
	public int tightenCallTimeout() {
		return 0;
	}

	@Override
	public int relaxCallTimeout(boolean session) {
		return 0;
	}

	@Override
	public boolean connect(IProgressMonitor monitor) throws Exception {
		// Connecting always reports failure and does no work.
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
		return null;
	}

	@Override
	public void deleteFile(String fileName, String fileFolder) {

	}

	@Override
	public XdtSessionInfo[] getSessionsList(String filterParam, String msgInfo) {
		return null;
	}

	@Override
	public XdtSessionInfo[] getSessionsList(String msgInfo) {
		return null;
	}

	@Override
	public boolean traceRemote() {
		return false;
	}

	@Override
	public X3Result attachProcess(String host, int port, String x3Program) {

		return null;
	}
}
