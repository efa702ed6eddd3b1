package com.zenvonor.x3.xdt.common.core.connector;

import com.zenvonor.x3.xdt.common.core.agent.client.XdtSessionInfo;
import com.zenvonor.x3.xdt.common.core.connector.command.IX3CommandExecutor;
import com.zenvonor.x3.xdt.common.core.connector.invoke.X3Result;
import com.zenvonor.x3.xdt.common.core.metadata.X3Dataset;
import com.zenvonor.x3.xdt.common.core.metadata.X3Language;
import com.zenvonor.x3.xdt.common.core.util.URI;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/** Interface for x3 connector */
public interface IXdtConnector extends IX3CommandExecutor, IX3RemoteCallInvoker {
	/** AxdtMain qualifier */
	int QUALIFIER = 47;
	/** default empty string */
	String EMPTY_STRING_RESULT = "";
	/** ASCII encoding */
	int ENCODING_MODE_ASCII = 50;
	/** UCS2 encoding */
	int ENCODING_MODE_USC2 = 122;
	/** UTF8 encoding */
	int ENCODING_MODE_UTF8 = 0;
	/** Database type */
	String WHAT_DBTYPE = "DBTYP";
	/** X3 folder path */
	String WHAT_ADXDIR = "ADXDIR";
	/** environment PATH */
	String WHAT_PATH = "PATH";
	/** X3 temporary folder*/
	String WHAT_TMPDIR = "TMPDIR";
	/** Shell session path */
	String WHAT_ADXTERM = "ADXTERM";
	/** path to an external file containing the ADXORAOPT variable */
	String WHAT_ADXORAOPT = "ADXORAOPT";
	/** ORACLE_HOME variable */
	String WHAT_ORACLE_HOME = "ORACLE_HOME";
	/** ORACLE_SID variable */
	String WHAT_ORACLE_SID = "ORACLE_SID";
	/** ORACLE_SORT variable */
	String WHAT_ORACLE_NLS_SORT = "NLS_SORT";
	/** ORACLE_lang variable */
	String WHAT_ORACLE_NLS_LANG = "NLS_LANG";
	/** Windows processor type */
	String WHAT_WIN32_PROC_ARCH = "PROCESSOR_ARCHITECTURE";
	/** Windows processor type on a WOW64 system */
	String WHAT_WIN32_PROCWOW6432_ARCH = "PROCESSOR_ARCHITEW6432";
	/** Constant used for referencing a Windows 32-bit platform */
	String WIN32 = "WIN32";
	/** Constant used for referencing a Windows 64-bit platform */
	String WIN32_AMD64 = "AMD64";
	/** Constant used for referencing a Windows 64-bit IA64 platform */
	String WIN32_IA64 = "IA64";
	/** Constant used for referencing a Windows 32-bit platform */
	String WIN32_X86 = "x86";
	/** Constant used for referencing a Windows 64-bit platform */
	String WIN64 = "WIN64";

	/** getRefFolder remote function */
	XdtRemoteMethod GET_REF_FOLDER_FUNC = new XdtRemoteMethod("AXDTMAIN.GET_REF_FOLDER");

	/** getEnvInfo remote function */
	XdtRemoteMethod GET_ENV_INFO_FUNC = new XdtRemoteMethod("AXDTMAIN.GET_ENV_INFO", new Class[] {String.class});

	/* getOSLogin remote function */
	XdtRemoteMethod GET_OSLOGIN_FUNC = new XdtRemoteMethod("AXDTMAIN.GET_OSLOGIN");

	/** getPidOsLogin remote function */
	XdtRemoteMethod GET_PID_OSLOGIN_FUNC = new XdtRemoteMethod("AXDTMAIN.GET_PID_OSLOGIN", new Class[] {Integer.class});

	/** testConnection remote function */
	XdtRemoteMethod HANDCHECK_FUNC = new XdtRemoteMethod("HANDCHECK", new Class[] {String.class, String.class});

	/** initEnv remote function */
	XdtRemoteMethod INIT_ENV_FUNC = new XdtRemoteMethod("INIT_ENV", new Class[] {Boolean.class});

	/** initEnv2 remote function */
	XdtRemoteMethod INIT_ENV2_FUNC = new XdtRemoteMethod("INIT_ENV2", new Class[] {Boolean.class, String.class, String.class});

	/** getFileHeader remote function */
	XdtRemoteMethod GETFILEHEADER_FUNC = new XdtRemoteMethod("GETFILEHEADER");

	/** getTableInfo remote function */
	XdtRemoteMethod GETTABLEINFO_FUNC = new XdtRemoteMethod("GETTABLEINFO", new Class[] {String.class});

	/** getViewInfo remote function */
	XdtRemoteMethod GETVIEWINFO_FUNC = new XdtRemoteMethod("GETVIEWINFO", new Class[] {String.class});

	/** getMaskInfo remote function */
	XdtRemoteMethod GETMASKINFO_FUNC = new XdtRemoteMethod("GETMASKINFO", new Class[] {String.class});

	/** getMethodInfo remote function */
	XdtRemoteMethod GETMETHODINFO_FUNC = new XdtRemoteMethod("GETMETHODINFO", new Class[] {String.class, String.class});

	/** getTableFields remote function */
	XdtRemoteMethod GETTABLEFIELDS_FUNC = new XdtRemoteMethod("GETTABLEFIELDS", new Class[] {String.class});

	/** getViewFields remote function */
	XdtRemoteMethod GETVIEWFIELDS_FUNC = new XdtRemoteMethod("GETVIEWFIELDS", new Class[] {String.class});

	/** getTableIndex remote function*/
	XdtRemoteMethod GETTABLEINDEX_FUNC = new XdtRemoteMethod("GETTABLEINDEX", new Class[] {String.class});

	/** getViewIndex remote function */
	XdtRemoteMethod GETVIEWINDEX_FUNC = new XdtRemoteMethod("GETVIEWINDEX", new Class[] {String.class});

	/** getMaskFields remote function */
	XdtRemoteMethod GETMASKFIELDS_FUNC = new XdtRemoteMethod("GETMASKFIELDS", new Class[] {String.class});

	/** getGlobalVarInfo remote function */
	XdtRemoteMethod GETGLOBALVARINFO_FUNC = new XdtRemoteMethod("GETGVARINFO", new Class[] {String.class});

	/** getModuleList remote function */
	XdtRemoteMethod GETMODULES_FUNC = new XdtRemoteMethod("GETMODULES");

	/** getHelpPath remote function */
	XdtRemoteMethod GET_HELP_PATH_FUNC = new XdtRemoteMethod("GET_HELP_PATH");

	/* getSolutionName */
	XdtRemoteMethod GET_SOLUTION_NAME_FUNC = new XdtRemoteMethod("GET_SOLUTION_NAME");

	/** getLockedFiles remote function */
	XdtRemoteMethod GET_LOCKED_FILES_FUNC = new XdtRemoteMethod("GET_LOCKED_FILES");

	/** getFileProperties remote function */
	XdtRemoteMethod GET_FILE_PROPERTIES_FUNC = new XdtRemoteMethod("GET_FILE_PROPERTIES", new Class[] {String.class});

	/** getObjectLabel remote function */
	XdtRemoteMethod GET_OBJECT_LABEL_FUNC = new XdtRemoteMethod("GET_OBJECT_LABEL", new Class[] {String.class, String.class});

	/** evalueExpression remote function */
	XdtRemoteMethod EVALUE_EXPRESSION_FUNC = new XdtRemoteMethod("EVALUE_EXPR", new Class[] {String.class});

	/** xEval remote function */
	XdtRemoteMethod EVAL_FUNC = new XdtRemoteMethod("XEVAL", new Class[] {String.class});

	/** setFileProperties remote function */
	XdtRemoteMethod SET_FILE_PROPERTIES_FUNC = new XdtRemoteMethod("SET_FILE_PROPERTIES", new Class[] {String.class, String.class, String.class});

	/** setMethodInfo remote function */
	XdtRemoteMethod SET_METHOD_INFO_FUNC = new XdtRemoteMethod("SET_METHOD_INFO", new Class[] {String.class, String.class, String.class, String.class});

	/** lockFile remote function */
	XdtRemoteMethod LOCKFILE_FUNC = new XdtRemoteMethod("LOCK_FILE", new Class[] {String.class, String.class, String.class, String.class});

	/** putFile remote function */
	XdtRemoteMethod PUT_FILE_FUNC = new XdtRemoteMethod("PUT_FILE", new Class[] {String.class, String.class, String.class, String.class, String.class});

	/** getFile remote function */
	XdtRemoteMethod GET_FILE_FUNC = new XdtRemoteMethod("GET_FILE", new Class[] {String.class, String.class, String.class, String.class});

	/** deleteFile remote procedure */
	XdtRemoteMethod DELETEFILE_PROC = new XdtRemoteMethod("DELETE_FILE", false, new Class[] {String.class, String.class, String.class, String.class, String.class, String.class});

	/** getFiles remote function */
	XdtRemoteMethod GETFILES_FUNC = new XdtRemoteMethod("GETFILES", new Class[] {String.class, String.class, String.class, String.class, String.class, String.class});

	/** getLocalMenu remote function */
	XdtRemoteMethod GETLOCALMENU_FUNC = new XdtRemoteMethod("GETLOCALMENU", new Class[] {String.class, String.class, String.class});

	/** unlockFile remote procedure */
	XdtRemoteMethod UNLOCKFILE_PROC = new XdtRemoteMethod("UNLOCK_FILE", false, new Class[] {String.class, String.class, String.class, String.class});

	/** compileFile remote function */
	XdtRemoteMethod COMPILE_FUNC = new XdtRemoteMethod("COMPILTRT", new Class[] {String.class, String.class});

	/** getVersion remote function */
	XdtRemoteMethod GETVERSION_FUNC = new XdtRemoteMethod("GETVERSION");

	/** getProjectInfo remote function. */
	XdtRemoteMethod GETFOLDERINFO_FUNC = new XdtRemoteMethod("GET_PROJECT_INFO", new Class[] {String.class});

	/* getRepoMeta || getRepositoryMetaDatas remote function*/
	XdtRemoteMethod GET_REPO_META_FUNC = new XdtRemoteMethod("AXDTMAIN.GET_REPO_META");

	/** flushServerProcessContext remote procedure */
	XdtRemoteMethod FLUSHCONTEXT_PROC = new XdtRemoteMethod("AFLUSHADX.FLUSHADX", false, new Class[] {Integer.class});

	/** addPendingRun remote function */
	XdtRemoteMethod ADD_PENDING_RUN_FUNC = new XdtRemoteMethod("ADDRDV", new Class[] {String.class, String.class, String.class, String.class, String.class});

	/** addPendingAction remote function */
	XdtRemoteMethod ADD_PENDING_ACTION_FUNC = new XdtRemoteMethod("ADDRD2");

	/** getSessionsList remote function */
	XdtRemoteMethod GET_SESSIONS_FUNC = new XdtRemoteMethod("GET_SESSIONS", new Class[] {String.class});

	/** getSessionListEx remote function */
	XdtRemoteMethod GET_SESSIONS_EX_FUNC = new XdtRemoteMethod("GET_SESSIONS_EX", new Class[] {String.class, String.class});

	/** attachToProcess remote function */
	XdtRemoteMethod ATTACH_TO_PROCESS_FUNC = new XdtRemoteMethod("ATTACH_PROCESS", new Class[] {String.class, String.class, String.class});

	/** setUserParameter remote function */
	XdtRemoteMethod UPDATE_USER_PARAM_FUNC = new XdtRemoteMethod("AXDTMAIN.SET_PARAM", new Class[] {String.class, String.class});

	/** getUserParameter remote function */
	XdtRemoteMethod GET_USER_PARAM_FUNC = new XdtRemoteMethod("AXDTMAIN.GET_PARAM", new Class[] {String.class});

	/** isParameter remote function */
	XdtRemoteMethod IS_PARAMETER_FUNC = new XdtRemoteMethod("AXDTMAIN.IS_PARAM", new Class[] {String.class});

	/** get Eclipse properties remote function*/
	XdtRemoteMethod GET_ECLIPSE_PARAMS_FUNC = new XdtRemoteMethod("AXDTMAIN.GET_ECLIPSE_PARAMS");

	/**
	 * Initializes the remote environment
	 *
	 * @return the environment description, or null if an error occurred during initEnv
	 */
	String initEnv();

	/**
	 * Gets version of lancer program locate in addx folder
	 *
	 * @param qualifier the version qualifier
	 * @return the lancer version
	 */
	String getCoreProgramVersion(String qualifier);

	/**
	 * Gets the engine version
	 *
	 * @return the engine version
	 */
	String getEngineVersion();

	/**
	 * Gets project information
	 *
	 * @param folder the folder
	 * @return the folder info
	 */
	String getFolderInfo(String folder);

	/**
	 * Retrieves the repository metadata
	 *
	 * @return the repository metadata
	 */
	String getRepoMetadata();

	/**
	 * @return the initial connection configuration parameters corresponding to
	 *         the target repository
	 */
	X3ConnectionConfig getConnectionConfig();

	/**
	 * When skip is set, the update step is skipped.
	 */
	void skipUpdate(boolean skip);

	/**
	 * Returns whether the connection was made; failures may also surface as exceptions, so callers
	 * must handle both.
	 */
	boolean connect(IProgressMonitor progressMonitor) throws Exception;

	/**
	 * keepContext keeps the server context (no shutdown) instead of clearing it; the result tells
	 * whether the disconnect went through.
	 */
	boolean disconnect(boolean keepContext, IProgressMonitor progressMonitor);

	InetAddress getHostAddress();

	InetAddress getLocalHostAddress();

	/**
	 * Tells whether remote calls should be traced.
	 */
	boolean traceRemote();

	/**
	 * The handler receives lost-connection and timeout notifications from this connector.
	 */
	IXdtConnectorHandler getHandler();

	void setHandler(IXdtConnectorHandler connectorHandler);

	/**
	 * Call a remote procedure with its parameters and return the expected type of value
	 *
	 * @param method the remote method
	 * @param args the parameters
	 * @param work the work handling the remote result
	 * @return procedure return
	 */
	<T> T syncCall(final XdtRemoteMethod method, final Object[] args, X3InvokeWork<T> work);

	<T> void asyncCall(XdtRemoteMethod method, Object[] args, X3InvokeWork<T> work);

	/**
	 * Gets the content of a remote file
	 *
	 * @param folder the folder
	 * @param directory the directory
	 * @param fileName the file name
	 * @param extension the file extension
	 * @return the file content
	 */
	String getFileContents(String folder, String directory, String fileName, String extension);

	/**
	 * Put the content of a remote file
	 *
	 * @param folder the folder
	 * @param directory the directory
	 * @param fileName the file name
	 * @param extension the file extension
	 * @param fileContent the file content
	 * @return the put status
	 */
	String putFileContents(String folder, String directory, String fileName, String extension, String fileContent);

	/**
	 *  Ecriture du content d'un fichier, comparable à un putSource depuis le client Character
	 * @param x3Folder le dossier X3
	 * @param fileName nom du fichier
	 * @param content contenu du source à écrire
	 * @return true if the file has been saved successfully,
	 */
	boolean sadfsqUpdateSource(final String x3Folder, final String fileName, final String content);

	/**
	 * Retrieve a list of files, with optional filter
	 *
	 * @param folder the folder
	 * @param extension the file extension
	 * @param directory the directory
	 * @return the file list
	 */
	String[] getFileList(String folder, String extension, String directory);

	/**
	 * Retrieve all active appServers sessions for a given user
	 *
	 * @param folder the folder
	 * @param filter the session filter
	 * @return the user sessions
	 */
	XdtSessionInfo[] getSessionsList(String folder, String filter);

	/**
	 * Retrieve all appServer sessions for a given user
	 *
	 * @param filter the session filter
	 * @return the user session list
	 */
	XdtSessionInfo[] getSessionsList(String filter);

	/**
	 * attach the given login to the given process located at the given server/port
	 *
	 * @param host the target process server host
	 * @param port the target process server port
	 * @param processId the target processId on the server
	 * @return the attach result
	 */
	X3Result attachProcess(String host, int port, String processId) throws UnsupportedEncodingException;

	/**
	 * Gets the connection status
	 *
	 * @return the connection status
	 */
	boolean isConnected();

	/**
	 * @return the server connection status
	 */
	IStatus getStatus();

	/**
	 * @return the server connection status message
	 */
	String getStatusMessage();

	/**
	 * Gets the file content with true fsq case sensitive, like under x3
	 *
	 * @param fileName the file name
	 * @return the file content
	 */
	String sadfsqGetFileContent(String x3Folder, String fileDir, String fileName, String fileExt);

	/**
	 * Check if a file exists on the connected server
	 *
	 * @param x3Folder the X3 folder where sources are located
	 * @param fileName the file name
	 * @param fileExt the file extension
	 * @param fileDir the file directory
	 * @return true if file exists, False in other case
	 */
	boolean isFileOnServer(String x3Folder, String fileName, String fileExt, String fileDir);

	/**
	 * Puts the Integrator update locker file
	 *
	 * @param content file content
	 * @return put locker file status
	 */
	String putUpdateLockerFileContent(String content);

	/**
	 * Gets the size of a remote file
	 *
	 * @param fileName the file name
	 * @return the file size
	 */
	int getFileSize(String fileName);

	/**
	 * Compiles a remote file
	 *
	 * @param x3Folder the X3 folder
	 * @param fileName the file name
	 * @return true if the compilation succeeded
	 */
	boolean compileFile(String x3Folder, String fileName);

	/**
	 * gets the stamp or time-stamp of the selected file
	 *
	 * @param fileName the file name
	 * @return the stamp result
	 */
	String getFileStamp(String fileName);

	/**
	 * Puts a remote generic file
	 *
	 * @param fileName the file name
	 * @param fileContent the file content
	 * @return the put status
	 */
	String putFile(String fileName, String fileContent);

	/**
	 * Gets the content of the Integrator Update locker file
	 *
	 * @return the lockerFile content
	 */
	String getUpdateLockerFileContent();

	/**
	 * deletes the given file
	 *
	 * @param fileName the file name
	 */
	void deleteFile(String fileName);

	/**
	 * Decrements the current remote operations timeout
	 *
	 * @return the approximate decremented operations timeout in seconds
	 */
	int tightenCallTimeout();

	/**
	 * Resets the current remote operations timeout
	 *
	 * @param permanent
	 *            whether the timeout stays relaxed until tightenCallTimeout rather than
	 *            for the next call only
	 * @return the reset operations timeout in seconds
	 */
	int relaxCallTimeout(boolean permanent);

	/**
	 * Disconnects without a progress monitor; the result tells whether the disconnect went
	 * through.
	 */
	boolean disconnect();

	/**
	 * Asks the server for its language list; it may block, so it takes a monitor and can throw.
	 */
	List<X3Language> getLanguages(IProgressMonitor monitor) throws Exception;

	/**
	 * Asks the server for its dataset list; it may block, so it takes a monitor and can throw.
	 */
	List<X3Dataset> getDatasets(IProgressMonitor monitor) throws Exception;

	String getFolder();

	URI getDebugProxyAddress();

	/**
	 * Request credentials for a context
	 *
	 * @param context request context
	 * @return credentials
	 */
	Credentials requestCredentials(ICredentialsContext context);

	/**
	 * Deletes a file within the given folder, unlike the single-argument form, which takes only a
	 * path.
	 */
	void deleteFile(String folder, String filePath);

}
