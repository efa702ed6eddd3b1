/*
 * Static helpers that tie Eclipse workspace resources to a remote X3 server. They find resources
 * by name, match workspace projects to a server endpoint, and cache DNS lookups. They also keep
 * project settings and file flags as resource properties and copy file contents between the server
 * and the workspace. For properties, the session property acts as an in-memory cache over the
 * persistent one: getters read the session value first, then fall back to the persistent value and
 * copy it into the session, while setters write both. A download runs through getFileFromX3Server,
 * getCleanContents and setContents; an upload runs through getContents, fixHeader and
 * putFileToX3Server. The shared static keepHeader flag decides how the first header line is
 * handled on both paths and in getLine.
 */
package com.zenvonor.x3.xdt.common.core;

import com.zenvonor.x3.xdt.common.core.connector.Endpoint;
import com.zenvonor.x3.xdt.common.core.connector.IX3Session;
import com.zenvonor.x3.xdt.common.core.connector.X3EngineVersion;
import com.zenvonor.x3.xdt.common.core.connector.X3ProjectConfigHelper;
import com.zenvonor.x3.xdt.common.core.connector.X3SessionHandler;
import com.zenvonor.x3.xdt.internal.common.core.X3CommonCore;
import com.zenvonor.x3.xdt.internal.common.core.X3ProjectContext;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourceAttributes;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.team.core.RepositoryProvider;

public class XdtResourceHelper {

	/**
	 * First-line prefix that marks a header line; makeHeader output starts with it,
	 * getCleanContents records such a line and fixHeader replaces it.
	 */
	public static final String HEADER_PREFIX = "#<AdxT";

	/**
	 * Per-file read-only flag stored as the strings "true"/"false", either as a session or a
	 * persistent property; isReadOnly combines both.
	 */
	public static final QualifiedName isReadOnlyQualifiedName = new QualifiedName("com.zenvonor.x3.xdt.ui", "readOnly");
	public static final QualifiedName lockStampQualifiedName = new QualifiedName("com.zenvonor.x3.xdt.ui", "lockStamp");	
	/**
	 * Full engine version string, kept persistently and cached in the session; the reduced form
	 * derived from it is kept under engineVersionQualifiedName, session only.
	 */
	public static final QualifiedName engineQualifiedName = new QualifiedName("com.zenvonor.x3.xdt.ui", "engine");
	public static final QualifiedName engineVersionQualifiedName = new QualifiedName("com.zenvonor.x3.xdt.common.core", "engine.version");
	/**
	 * Both timeout names hold an int written as a decimal string; a missing value reads as -1,
	 * which means use the global option.
	 */
	public static final QualifiedName connectionTimeoutQualifiedName = new QualifiedName("com.zenvonor.x3.xdt.ui", "connection.timeout");
	public static final QualifiedName callTimeoutQualifiedName = new QualifiedName("com.zenvonor.x3.xdt.ui", "call.timeout"); 
	public static final QualifiedName solutionVersionQualifiedName = new QualifiedName(
	"com.zenvonor.x3.xdt.ui", "solution.version");
	
	/**
	 * Session-only copy of the header line last read from the server for a file, reused by
	 * fixHeader on upload.
	 */
	public static final QualifiedName headerQualifiedName = new QualifiedName("com.zenvonor.x3.xdt.ui", "header");	
	/**
	 * When false, downloaded content loses its header line and getLine shifts line numbers down by
	 * one.
	 */
	public static boolean keepHeader = true;
	/**
	 * Set to Boolean.TRUE only while setContents writes an existing file, so needRemoteSaving
	 * reports false during that write.
	 */
	public static final QualifiedName doNotSaveRemoteName = new QualifiedName("com.zenvonor.x3.xdt.ui", "do_not_save_remote");	
	public static final QualifiedName defaultEncodingName = new QualifiedName("com.zenvonor.x3.xdt.ui", "default_encoding");
	
	/**
	 * Example: makeHeader("1.2") returns the prefix tag followed by "@(#)1.2 $Revision$".
	 */
	public static String makeHeader(String version) {
		StringBuilder sb = new StringBuilder("#<AdxTL>");
		sb.append("@(#)").append(version).append(" $Revision$");
		return sb.toString();
	}

	/**
	 * First tries a direct findMember lookup and returns it only if it is not linked. Otherwise it
	 * searches subfolders depth-first and returns the first hit, so linked resources are never
	 * returned. A CoreException from members() makes that level return null; a failing subfolder
	 * only ends its own branch, and the search of its siblings goes on.
	 */
	public static IResource getResource(IContainer container, String name) {
		try {
			if(container == null) return null;
			IResource res = container.findMember(name);				
			if(res != null) {
				if(!res.isLinked()) return res;
			}
			for(IResource child : container.members()) {
				if(child.getType() == IResource.FOLDER) {
					res = getResource((IContainer) child, name);
					if(res != null)
						return res;
				}
			}
		} catch(CoreException ce) { }
		return null;
	}

	/**
	 * Unlike getResource, there is no recursion and a linked member is returned as is.
	 */
	public static IResource getSingleResource(IContainer container, String name) {
		if(container == null) return null;
		IResource res = container.findMember(name);
		if(res != null)
			return res;
		return null;
	}

	/**
	 * Searches from the workspace root, so projects and all their folders are scanned in workspace
	 * order.
	 */
	public static IResource getResource(String name) {
		return getResource(ResourcesPlugin.getWorkspace().getRoot(), name);
	}

	/**
	 * Looks first for the name anywhere in the container's whole project, not only under the
	 * container, so an existing file elsewhere in the project wins. Only when no IFile is found
	 * does it use a path relative to the container. A null, empty or blank name gives null.
	 */
	public static IFile getFile(IContainer container, String filename, boolean create) {
		if(container == null) return null;
		if(filename == null) return null;
		filename = filename.trim();
		if(filename.isEmpty()) return null;
		// If the name matches a folder, res is not an IFile and the method falls back to the
		// container-relative handle.
		IResource res = getResource(container.getProject(), filename);
		IFile file = null;
		if(res instanceof IFile) {
			file = (IFile) res;
		}
		if(file != null) 
			return file;
		// With create set, an empty file is created; errors are swallowed, so the returned handle
		// may still not exist.
		file = container.getFile(new Path(filename));
		if(!file.exists() && create) {
			try {
				InputStream source = new ByteArrayInputStream(new byte[0]);
				file.create(source, true, null);
				source.close();
			} catch(Exception e) { }
		}
		return file;
	}

	public static IProject getProject(IResource resource) {
		if(resource == null) return null;
		return resource.getProject();
	}

	/**
	 * Considers only projects with the X3 nature. With a folder, a match needs a case-insensitive
	 * host match and an equal folder; the port is not compared. Without a folder, the whole
	 * Endpoint must be equal.
	 */
	public static List<IProject> getMatchingProjects(Endpoint ep, String folder) {
		IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		List<IProject> matchingProjects = new ArrayList<>();
		for(IProject project : projects) {
			if (X3CommonCore.hasX3Nature(project)) {
				Endpoint ep2 = X3ProjectConfigHelper.getEndpoint(project);
				if(folder != null) {
					if(ep.getHost().equalsIgnoreCase(ep2.getHost())) {
						// The project's endpoint has no folder yet, so the first folder of a
						// connected session's system info is set on the endpoint object read above
						// before comparing.
						if(ep2.missingFolder()) { // not initialized yet?
							IX3Session session = X3ProjectContext.get(project).getX3Session();
							if(session.isConnected()) {
								ep2.setFolder(session.getEnvInfo().getSystem().getFolder(0));
							}
						}
						if(ep2.getFolder().equals(folder)) { //And what if the port is different?!
							X3CommonCore.logInfo("Found best project match: " + project.getName() + " - " + ep2.toString());
							// Folder matches are inserted at the front, so the list ends up in
							// reverse workspace order.
							matchingProjects.add(0, project);
						}
					}
				} else {
					if(ep.equals(ep2)) {
						X3CommonCore.logInfo("Found project match:" + project.getName() + " - " + ep2.toString());
						matchingProjects.add(project);
					}
				}
			}
		}
		return matchingProjects;
	}

	public static List<IProject> getMatchingProjects(Endpoint ep) {
		return getMatchingProjects(ep, null);
	}

	/**
	 * Both sides are turned into InetSocketAddress values, so two host names that resolve to the
	 * same address and port match. If the requested server or port cannot be parsed, host is null
	 * and no project can match.
	 */
	public static List<IProject> getMatchingProjects(String server, String port, String folder) {
		IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		InetSocketAddress host = safeGetInetSocketAddress(server, port);
		List<IProject> matchingProjects = new ArrayList<>();

		for(IProject project : projects) {
			if (X3CommonCore.hasX3Nature(project)) {
				Endpoint ep = X3ProjectConfigHelper.getEndpoint(project);
				String projectServer = X3ProjectConfigHelper.getServer(project);
				String projectPort = X3ProjectConfigHelper.getPort(project);
				String projectFolder = X3ProjectConfigHelper.getFolder(project);
				// As in the Endpoint variant, a missing folder is taken from a connected session
				// and then used in the folder comparison.
				if(ep.missingFolder()) { // not initialized yet?
					IX3Session session = X3ProjectContext.get(project).getX3Session();
					if(session.isConnected()) {
						projectFolder  = session.getEnvInfo().getSystem().getFolder(0);
						ep.setFolder(projectFolder);
					}
				}
				InetSocketAddress projectHost = safeGetInetSocketAddress(projectServer, projectPort);
				// A project whose own server or port cannot be parsed gives a null projectHost and
				// is skipped.
				if(projectHost != null && projectHost.equals(host)) {
					if(projectFolder.equals(folder)) {
						matchingProjects.add(project);
					}
				}
			}
		}
		return matchingProjects;
	}


	/**
	 * Returns null for any failure, such as a non-numeric port, a port outside 0–65535 or a null
	 * host name.
	 */
	private static InetSocketAddress safeGetInetSocketAddress(String projectServer, String projectPort) {
		try {
			return new InetSocketAddress(projectServer, Integer.parseInt(projectPort));
		} catch(Exception e) {}
		return null;
	}

	/**
	 * Always returns a new mutable list; a failure or no references give an empty one.
	 */
	public static List<IProject> getLinkedProjects(IProject project) {
		IProject[] projects = null;
		try {
			projects = project.getReferencedProjects();
		} catch(CoreException ce) { }
		if (projects == null || projects.length == 0) {
			return new ArrayList<IProject>(0);
		}
		return new ArrayList<IProject>(Arrays.asList(projects));
	}
	/**
	 * Cache of host name to canonical name, shared by all callers and cleared by resetCache.
	 */
	static Map<String, String> hostMap = new HashMap<String, String>();

	/**
	 * The cache is read without a lock and the lookup runs outside it, so two threads may both
	 * resolve the same name. Only the first result is stored, but each caller returns its own. An
	 * unknown host caches the input name itself, so that lookup is not retried until resetCache.
	 */
	public static String getCanonicalHostName(String hostName) {
		String canonicalName = hostMap.get(hostName);
		if(canonicalName == null) {
			try {
				InetAddress host = InetAddress.getByName(hostName);
				canonicalName = host.getCanonicalHostName();
			} catch (UnknownHostException e) {
				canonicalName = hostName;
			}	
			synchronized(hostMap) {
				if(!hostMap.containsKey(hostName)) {
					hostMap.put(hostName, canonicalName);
				}
			}
		}
		return canonicalName;
	}
	/**
	 * Cache of host name to textual IP address, cleared by resetCache.
	 */
	static Map<String, String> hostIpMap = new HashMap<String, String>();

	/**
	 * Works like getCanonicalHostName, but an unknown host is cached and returned as an empty
	 * string.
	 */
	public static String getHostIp(String hostName) {
		String ipAddress = hostIpMap.get(hostName);
		if (ipAddress == null) {
			try {
				InetAddress host = InetAddress.getByName(hostName);
				ipAddress = host.getHostAddress();
			} catch (UnknownHostException e) {
				ipAddress = "";
			}
			synchronized(hostIpMap) {
				if(!hostIpMap.containsKey(hostName)) {
					hostIpMap.put(hostName, ipAddress);
				}
			}
		}
		return ipAddress;
	}

	public static String getX3CanonicalFileName(String x3Folder, String fileDir, String fileName, String fileExt) {
		return "@" + x3Folder + "." + fileDir + "/" + fileName + "$" + fileExt;
	}

	/**
	 * Returns null when there is no project or neither property is set; a CoreException returns
	 * whatever was read before it.
	 */
	public static String getFullEngineVersion(IResource res)  {
		if(res == null || res.getProject() == null) return null;
		String version = null;
		try {

			version = (String) res.getProject().getSessionProperty(engineQualifiedName);
			if (version == null) {
				version = res.getProject().getPersistentProperty(engineQualifiedName);
				if (version != null) {
					res.getProject().setSessionProperty(engineQualifiedName, version);
				}
			}
		} catch(CoreException e) { }
		return version;
	}

	/**
	 * If the reduced version is not cached, it is derived from the full version through
	 * setEngineVersion, which also caches it.
	 */
	public static String getEngineVersion(IResource res) {
		if(res == null || res.getProject() == null) return null;
		String version  = null;
		try {
			version = (String) res.getProject().getSessionProperty(engineVersionQualifiedName);
			if (version == null) {
				version = setEngineVersion(res, getFullEngineVersion(res));
			}

		} catch(CoreException e) { }
		return version;
	}

	/**
	 * A null version is ignored. Otherwise the value is written to both properties and the cached
	 * reduced version is recomputed, so the two stay consistent.
	 */
	public static void setFullEngineVersion(IResource res, String version) {
		if(version == null) return;
		try {
			res.getProject().setPersistentProperty(engineQualifiedName, version);
			res.getProject().setSessionProperty(engineQualifiedName, version);			
			setEngineVersion(res, version);
		} catch(CoreException e) { }
	}



	/**
	 * Normalizes through X3EngineVersion and caches the result in the session only when it is
	 * non-null. Callers swallow the CoreException.
	 */
	private static String setEngineVersion(IResource res, String version) throws CoreException {
		X3EngineVersion engineVersion = X3EngineVersion.get(version);
		version = engineVersion.getVersion();
		if (version != null) {
			res.getProject().setSessionProperty(engineVersionQualifiedName, version);
		}
		return version;
	}

	public static String getSolutionVersion(IProject project) {
		return getStringPreference(project, solutionVersionQualifiedName, null);
	}

	public static void setSolutionVersion(IProject project, String version) {
		if(version == null) return;
		setStringPreference(project, solutionVersionQualifiedName, version);
	}

	
	/**
	 * -1 means the project has no value, so the global option is used. A stored non-numeric value
	 * makes getIntPreference return 0, which is returned as is.
	 */
	public static int getConnectionTimeout(IProject project){
		int timeout = getIntPreference(project, connectionTimeoutQualifiedName, -1);
		if(timeout == -1) {
			timeout = X3CommonCore.getDefault().getIntegerOption("preferences.connection.timeout");
		}
		return timeout;
	}

	public static void setConnectionTimeout(IProject project, int timeout) {
		setIntPreference(project, connectionTimeoutQualifiedName, timeout);
	}

	/**
	 * Falls back to the same global option key as getConnectionTimeout.
	 */
	public static int getCallTimeout(IProject project){
		int timeout = getIntPreference(project, callTimeoutQualifiedName, -1);
		if(timeout == -1) {
			timeout = X3CommonCore.getDefault().getIntegerOption("preferences.connection.timeout");
		}
		return timeout;
	}

	public static void setCallTimeout(IProject project, int timeout) {
		setIntPreference(project, callTimeoutQualifiedName, timeout);
	}

	/**
	 * A null project, a missing value or a CoreException all lead to defaultValue.
	 */
	private static String getStringPreference(IProject project, QualifiedName name, String defaultValue) {
		String value = null;
		if(project != null) {
			try {
				value = (String) project.getSessionProperty(name);
				if(value == null) {
					value = project.getPersistentProperty(name);
					if(value != null)
						project.setSessionProperty(name, value);
				}
			} catch(CoreException e) { }
		}
		if(value == null) {
			return defaultValue;
		}
		return value;
	}


	/**
	 * Writes the persistent value first and then the session cache, so later reads through
	 * getStringPreference see the new value.
	 */
	private static void setStringPreference(IProject project, QualifiedName name, String value) {
		try {
			project.setPersistentProperty(name, value);
			project.setSessionProperty(name, value);
		} catch(CoreException e) { }
	}

	/**
	 * The default goes in as a string, so an unset property parses back to it; an unparsable value
	 * gives 0. Example: stored "30" gives 30; unset with default -1 gives -1.
	 */
	private static int getIntPreference(IProject project, QualifiedName name, int defaultValue) {
		int value = 0;		
		String valueString = getStringPreference(project, name, String.valueOf(defaultValue));
		try {
			value = Integer.parseInt(valueString);
		} catch(Exception e) { }
		
		return value;
	}
	
	private static void setIntPreference(IProject project, QualifiedName name, int value) {
		setStringPreference(project, name, String.valueOf(value));	
	}

	/**
	 * def is returned only on a CoreException; an absent property gives null.
	 */
	private static String tryGetPersistentProperty(IResource res, QualifiedName name, String def) {
		try {
			return res.getPersistentProperty(name);
		} catch(CoreException e) { }
		return def;
	}

	private static void trySetPersistentProperty(IResource res, QualifiedName name, String val) {
		try {
			res.setPersistentProperty(name, val);
		} catch(CoreException e) { }
	}

	public static String getLockStamp(IFile file) {	
		return tryGetPersistentProperty(file, lockStampQualifiedName, null);
	}

	public static void setLockStamp(IFile file, String lockStamp) {	
		trySetPersistentProperty(file, lockStampQualifiedName, lockStamp);
	}

	/**
	 * When the file's session is valid, the session flag is reset to "false" and only the
	 * persistent flag decides. Otherwise a session flag of "true" is enough. An unset session
	 * property becomes the string "null", which parses as false. Any exception gives false.
	 */
	public static boolean isReadOnly(IFile file) {
		if(file == null) return false;
		try {
			X3SessionHandler session = X3CommonCore.getSession(file);
			if(session.isValid()) {
				file.setSessionProperty(isReadOnlyQualifiedName, Boolean.toString(false));
			} else {
				String property = String.valueOf(file.getSessionProperty(isReadOnlyQualifiedName));
				if(property != null && Boolean.parseBoolean(property)) {
					return true;
				}
			}
			// The persistent flag is checked in both cases.
			String property = file.getPersistentProperty(isReadOnlyQualifiedName);
			if(property != null && Boolean.parseBoolean(property)) {
				return true;
			}
			return false;
		} catch(Exception ce) {}
		return false;
	}

	public static void setReadOnly(IFile file, boolean readOnly) {
		setReadOnly(file, readOnly, false);
	}

	/**
	 * After storing the flag, the file-system attribute is set from isReadOnly rather than from
	 * readOnly. Example: setReadOnly(f, true, true) while the session is valid leaves the
	 * attribute following the persistent flag only, because isReadOnly resets the session flag.
	 * Null or inaccessible files are ignored.
	 */
	public static void setReadOnly(IFile file, boolean readOnly, boolean isSession) {
		if(file == null || !file.isAccessible()) return;

		try {
			if(isSession) {
				file.setSessionProperty(isReadOnlyQualifiedName, Boolean.toString(readOnly));
			} else {
				file.setPersistentProperty(isReadOnlyQualifiedName, Boolean.toString(readOnly));
			}
			ResourceAttributes attr = file.getResourceAttributes();
			attr.setReadOnly(isReadOnly(file));
			file.setResourceAttributes(attr);
		} catch(Exception ce) {
			X3CommonCore.logException("Failed to set read only state: ", ce);
		}
	}

	/**
	 * Tries a direct cast, then an IFile adapter, then an IResource adapter that is a file;
	 * anything else gives null.
	 */
	public static IFile getFile(Object obj) {
		if(obj instanceof IFile) {
			return (IFile) obj;
		} else if(obj instanceof IAdaptable) {
			IFile file = null;
			file = ((IAdaptable)obj).getAdapter(IFile.class);
			if(file == null) {
				IResource res = ((IAdaptable)obj).getAdapter(IResource.class);
				if(res instanceof IFile)
					file = (IFile) res;
			}

			return file;
		}
		return null;
	}

	/**
	 * Fetches the file by type and extension-less name with a null folder. Empty or missing
	 * content returns false unless createIfNew, in which case the initial content plus a newline
	 * is used. The local file is rewritten only when the cleaned content differs. The result is
	 * true whenever they differ, even if writing then fails.
	 */
	public static boolean getFileFromX3Server(IFile file, boolean createIfNew) {
		IX3Session x3Session = X3ProjectContext.get(file).getX3Session();
		X3FileType fileType = X3FileType.getTypeFromName(file.getName());
		String fileName = XdtEnvironment.getFileNameWithoutExt(file);


		String newFileContent = x3Session.getFileContent(null, fileType, fileName);
		if(newFileContent == null || newFileContent.isEmpty()) {
			if(!createIfNew) return false;	
			newFileContent = getInitialFileContents(file) + "\n";
		}
		newFileContent = getCleanContents(file, newFileContent);
		String oldFileContent = null;
		// NULL_STAMP means the file does not exist locally; oldFileContent stays null and the
		// content counts as changed.
		if(file.getLocalTimeStamp() != IResource.NULL_STAMP) {
			oldFileContent = getContents(file);
		}
		boolean hasChanged = false;
		if(oldFileContent == null || !oldFileContent.equals(newFileContent)) {
			hasChanged = true;
			try {
				ResourceAttributes attr = file.getResourceAttributes();
				boolean isReadOnly = false;
				// A read-only file cannot be written by setContents, so the attribute is cleared
				// for the write and restored afterwards.
				if(file.isReadOnly()) {
					isReadOnly = true;
					attr.setReadOnly(false);
					file.setResourceAttributes(attr);
				}
				setContents(file, newFileContent, true, false);
				if(isReadOnly) {				
					attr.setReadOnly(true);
					file.setResourceAttributes(attr);
				}
			} catch (CoreException e) {
				X3CommonCore.logException("Failed to set new file contents: ", e);
			}
		}
		return hasChanged;
	}

	/**
	 * Reads the first line; a header line is stored as a session property when the file exists.
	 * With keepHeader false, the rest of the text is returned as convertInputStream yields it.
	 * Otherwise, or with no header, CRLF and CR become LF: "hdr\r\nA\r\n" gives "hdr\nA\n". Empty
	 * content is returned unchanged.
	 */
	private static String getCleanContents(IFile file, String contents) {		
		try {
			BufferedReader reader = new BufferedReader(new StringReader(contents));
			String line = reader.readLine();
			if(line == null) return contents;
			StringBuilder builder = new StringBuilder();
			if(line.startsWith(HEADER_PREFIX)) {
				try {
					if(file.exists()) {
						file.setSessionProperty(headerQualifiedName, line);
					}
				} catch (CoreException e) {
					X3CommonCore.logException("Failed to set header property: ", e);
				}
				if(!keepHeader) {
					builder.append(XdtEnvironment.convertInputStream(reader));
					return builder.toString();
				}
			}
		} catch(IOException ie) {
			X3CommonCore.logException("Failed to read contents: ", ie);
		}
		return contents.replace("\r\n", "\n").replace("\r", "\n");
	}


	/**
	 * Only source and structure types start with a header, and only when keepHeader is set; any
	 * other case gives an empty string.
	 */
	private static String getInitialFileContents(IFile file) {
		if(keepHeader) {
			X3FileType fileType = X3FileType.getTypeFromExtension(file.getFileExtension());
			if(fileType.equals(X3FileType.SOURCE_TYPE)  || fileType.equals(X3FileType.STRUCTURE_TYPE)) {
				return getNewHeader();
			}
		}
		return "";
	}

	/**
	 * The name is upper-cased and the type comes from the extension; source and structure files
	 * get their header fixed before putFile.
	 */
	public static IStatus putFileToX3Server(IFile file, String folder){
		X3SessionHandler session = X3CommonCore.getContext(file.getProject()).getSessionHandler();
		IX3Session x3Session = session.getX3Session();
		String fileName = XdtEnvironment.getFileNameWithoutExt(file).toUpperCase();
		X3FileType fileType = X3FileType.getTypeFromExtension(file.getFileExtension());
		String fileContents = getContents(file);
		if(fileType.equals(X3FileType.SOURCE_TYPE)  || fileType.equals(X3FileType.STRUCTURE_TYPE)) {
			fileContents = fixHeader(file, fileContents);
		}
		return x3Session.putFile(folder, fileType, fileName, fileContents);
	}


	/**
	 * Decodes with the file's charset; any failure is logged and gives "", so an empty file and a
	 * failed read look the same.
	 */
	public static String getContents(IFile file) {
		try {
			InputStreamReader reader = new InputStreamReader(file.getContents(true), file.getCharset());
			String contents = getAsLineSeparatedString(reader);
			reader.close();
			return contents;
		} catch(Exception e) {
			X3CommonCore.logException("Failed to get file contents: ", e);
		}	
		return "";
	}

	/**
	 * Encodes with the file's charset and creates the file if it is missing. For an existing file,
	 * doNotSaveRemoteName is set around the write so that code calling needRemoteSaving during the
	 * change sees false.
	 */
	public static void setContents(IFile file, String contents, boolean keepHistory, boolean remoteSave) {
		InputStream stream = null;
		try {
			byte[] bytes = contents.getBytes(file.getCharset());
			stream = new ByteArrayInputStream(bytes);
			if(!file.exists()) {
				file.create(stream, true, null); 
			} else {
				file.setSessionProperty(doNotSaveRemoteName, true);
				file.setContents(stream, true, keepHistory, null);
				file.setSessionProperty(doNotSaveRemoteName, null);
			}
			stream.close();
		} catch(Exception e) {
			X3CommonCore.logException("Failed to set file contents: ", e);
		}		
	}

	/**
	 * Null or empty content is returned unchanged. Otherwise the first line, if it is a header, is
	 * replaced by the saved session header; without one, a new header is made and saved. Content
	 * without a header line gets the header prepended. Example: "OLD\nX" with a header-prefixed
	 * OLD and saved header H gives "H\nX"; "X\nY" gives "H\nX\nY".
	 */
	private static String fixHeader(IFile file, String fileContents) {

		if(fileContents == null || fileContents.length() == 0) {
			return fileContents;
		}

		try {
			String savedHeader = null;
			if(file.exists()) {
				savedHeader = (String) file.getSessionProperty(headerQualifiedName);
			}
			if(savedHeader == null) {
				savedHeader = getNewHeader();
				if(file.exists()) {
					file.setSessionProperty(headerQualifiedName, savedHeader);
				}
			}

			savedHeader += "\n";

			BufferedReader reader = new BufferedReader(new StringReader(fileContents));
			String currentHeader = reader.readLine();
			// The added "\n" makes the substring skip the header plus one character of line break.
			currentHeader += "\n";

			String contents = null;
			if(currentHeader != null && currentHeader.startsWith(HEADER_PREFIX)) {
				// Math.min covers a header that is the last line with no line break after it.
				contents = fileContents.substring(Math.min(currentHeader.length(), fileContents.length()));
			} else {
				contents = fileContents;
			}
			// A file holding only a header line is sent as an empty string.
			if(contents.length() == 0) {
				return contents;
			}
			fileContents = savedHeader + contents;
		} catch(IOException e) {
			X3CommonCore.logException("Failed to fix header: ", e);
		} catch (CoreException e) {
			X3CommonCore.logException("Failed to fix header: ", e);
		}
		return fileContents;
	}

	public static String getNewHeader() {
		String engineVersion = "0.0.0.0";
		return makeHeader(engineVersion);
	}

	public static String getAsLineSeparatedString(Reader reader) {
		return XdtEnvironment.convertInputStream(reader);
	}

	/**
	 * Maps line numbers when the header was stripped on download: with keepHeader false, 10
	 * becomes 9.
	 */
	public static int getLine(int line) {
		if(keepHeader)
			return line;
		return line - 1;		
	}

	/**
	 * Remote saving is needed unless the flag is Boolean.TRUE; a null file or a CoreException
	 * gives false.
	 */
	public static boolean needRemoteSaving(IFile file) {
		if(file == null) return false;
		try {
			return !Boolean.TRUE.equals(file.getSessionProperty(doNotSaveRemoteName));
		} catch(CoreException ce) {
			return false;
		}
	}

	
	/**
	 * Asks the server in the session's current folder, with the type's extension and directory
	 * taken from the file name.
	 */
	public static boolean isFileOnServer(IProject project, String fileName) {
		X3SessionHandler session = X3CommonCore.getContext(project).getSessionHandler();
		IX3Session x3Session = session.getX3Session();
		X3FileType fileType = X3FileType.getTypeFromName(fileName);
		String name = XdtEnvironment.getFileNameWithoutExt(fileName);
		String folder = x3Session.getFolder();
		
		return x3Session.isFileOnServer(folder, name, fileType.getExtension(), fileType.getDirectory());
	}
	
	/**
	 * True for any non-null resource that is not linked.
	 */
	public static boolean isRemote(IResource res) {
		if(res == null) return false;
		if(res.isLinked()) return false;
		return true;
	}

	/**
	 * Clears both DNS caches so the next calls resolve again.
	 */
	public static void resetCache() {
		hostMap.clear();
		hostIpMap.clear();
	}
	/**
	 * Returns a folder only for projects that have a team RepositoryProvider. When the container
	 * is the project, or its first folder segment is not the type's directory, a folder named
	 * after that directory is searched for under the container. Example: /P with directory "TRT"
	 * finds /P/TRT or a deeper one; /P/TRT/sub gives null.
	 */
	public static IContainer getTargetContainer(IContainer container, X3FileType fileType) {
		if(container == null) return null;
		IFolder folder = null;
		RepositoryProvider provider = RepositoryProvider.getProvider(container.getProject());
		if(provider != null) {
			IPath path = container.getFullPath();
			//if this is a project then we'll append something
			if(path.segmentCount() == 1 ||
					(path.segmentCount() > 1 && !fileType.getDirectory().equals(path.segment(1)))) {
				IResource targetResource = getResource(container, fileType.getDirectory());
				if (targetResource instanceof IFolder) {
					folder = (IFolder) targetResource;
				}
			}
		}
		return folder;
	}	
}
