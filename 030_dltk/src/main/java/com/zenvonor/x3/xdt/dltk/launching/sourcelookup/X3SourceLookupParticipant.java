/*
 * Maps script stack frames whose source URI uses the x3 scheme to workspace files or to an
 * in-memory debugger module, keeping each result in a per-frame source cache keyed by URI. When
 * the frame's URI has no usable path, findSourceElements rebuilds it from the frame location and
 * the project's server settings. It then checks the cache and searches projects for the object
 * file, then for a structure file with the same base name, and finally creates a DBGP eval module.
 * findFile tries the launch project, then its linked projects, then projects matching host, port
 * and folder; getFile falls back to the server when the file is not local.
 */
package com.zenvonor.x3.xdt.dltk.launching.sourcelookup;

import com.zenvonor.x3.xdt.common.core.X3FileType;
import com.zenvonor.x3.xdt.common.core.XdtResourceHelper;
import com.zenvonor.x3.xdt.common.core.connector.IX3Session;
import com.zenvonor.x3.xdt.common.core.connector.X3ProjectConfigHelper;
import com.zenvonor.x3.xdt.dltk.internal.debug.X3SourceCache;
import com.zenvonor.x3.xdt.dltk.internal.debug.X3SourceCacheManager;
import com.zenvonor.x3.xdt.internal.common.core.X3CommonCore;
import com.zenvonor.x3.xdt.internal.common.core.X3ProjectContext;

import java.net.URI;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.sourcelookup.AbstractSourceLookupParticipant;
import org.eclipse.dltk.core.DLTKCore;
import org.eclipse.dltk.internal.core.DefaultWorkingCopyOwner;
import org.eclipse.dltk.internal.core.ScriptProject;
import org.eclipse.dltk.internal.debug.core.model.ScriptStackFrame;
import org.eclipse.dltk.internal.launching.LaunchConfigurationUtils;

public class X3SourceLookupParticipant extends AbstractSourceLookupParticipant {

	/**
	 * Compared case-insensitively against the URI scheme.
	 */
	private static final String X3_SCHEME = "x3";//$NON-NLS-1$

	@Override
	public String getSourceName(Object object) throws CoreException {
		if (object instanceof ScriptStackFrame) {
			ScriptStackFrame frame = (ScriptStackFrame) object;
			URI uri = frame.getSourceURI();
			// A URI without a scheme fails this test, so such frames get a null name.
			if (X3_SCHEME.equalsIgnoreCase(uri.getScheme())) {
				return uri.getPath();
			}
		}
		return null;
	}

	@Override
	public Object[] findSourceElements(Object object) throws CoreException {
		if (object instanceof ScriptStackFrame) {
			ScriptStackFrame frame = (ScriptStackFrame) object;

			URI uri = frame.getSourceURI();

			X3SourceCache sourceCache = X3SourceCacheManager.getDefault().getCache(frame);

			ILaunchConfiguration launchConfig = frame.getLaunch().getLaunchConfiguration();
			IProject project = LaunchConfigurationUtils.getProject(launchConfig);

			IX3Session x3Session = X3ProjectContext.get(project).getX3Session();
			
			// Kept so a warning can be logged if the URI gets rebuilt.
			String originalUri = uri.toString();

			String path = uri.getPath();
			// Rebuild the URI from the frame location when the path is missing
			if (path == null || path.isEmpty() || path.indexOf("(null)") != -1) {//$NON-NLS-1$
				String where = frame.getWhere();
				if (where != null && !where.isEmpty()) {
					// For "FOLDER.PROG.LABEL" the folder is FOLDER and the source is PROG; for
					// "PROG.LABEL" or "PROG" only the source is PROG and the session folder is
					// used.
					String[] segments = where.split("\\.");
					String folder = x3Session.getFolder();
					String src = where;
					if (segments.length > 2) {
						folder = segments[0];
						src = segments[1];
					} else if (segments.length > 0) {
						src = segments[0];
					}
					
					String s = new StringBuilder().append("x3://").append(X3ProjectConfigHelper.getServer(project)).append(":").append(X3ProjectConfigHelper.getPort(project)).append("/").append(folder).append("/").append(src).append(".src").toString();//$NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$ $NON-NLS-4$ $NON-NLS-5$ $NON-NLS-6$
					uri = URI.create(s);
					path = uri.getPath();
				}
			}

			Object sourceElement = sourceCache.get(uri);
			if (sourceElement != null) {
				// A cached DBGP module has its frame source updated before it is reused.
				if (sourceElement instanceof X3DBGPSourceModule) {
					sourceCache.updateSource(frame, null);
				}
				return new Object[] { sourceElement };
			}

			// Compared ignoring case, so only a real rebuild is logged.
			if (!originalUri.equalsIgnoreCase(uri.toString())) {
				X3CommonCore.logWarning(
						new StringBuilder().append("Fixed invalid call stack item '").append(originalUri).append("' by '").append(uri).append("'").toString());
			}

			String toCompareHost = uri.getHost();
			// URI.getPort gives -1 when the URI has no port, so "-1" is compared then.
			String toComparePort = String.valueOf(uri.getPort());

			// Split the path into folder and file name
			Path p = new Path(path);
			String[] segments = p.segments();
			int length = segments.length;

			// At least a folder and a file name are needed to locate the file.
			if (length < 2) {
				// File path is too short e.g. "/test.per"
				// Could be a call with "/" etc.
				return null;
			}

			// For "/FOLDER/PROG.src" the folder is FOLDER and the file name is PROG.src.
			String sessionCodeName = segments[length - 2];
			String objectFileName = segments[length - 1];

			IFile objectFile = findFile(project, objectFileName, toCompareHost, toComparePort, sessionCodeName);
			if (objectFile != null) {
				return new Object[] { sourceCache.set(uri, objectFile) };
			}

			// Search for the structure
			int index = objectFileName.lastIndexOf('.');

			// "PROG.src" becomes "PROG." followed by the structure extension.
			String structureName = new StringBuilder().append(objectFileName.substring(0, index + 1))
					.append(X3FileType.STRUCTURE_TYPE.getExtension()).toString();

			IFile structureFile = findFile(project, structureName, toCompareHost, toComparePort, sessionCodeName);
			if (structureFile != null) {
				return new Object[] { sourceCache.set(uri, structureFile) };
			}

			// DBGP eval file
			String ext = objectFileName.substring(index);
			String eval = objectFileName.replace(ext, new StringBuilder().append("_")//$NON-NLS-1$
					.append(frame.getScriptDebugTarget().getSessionId())
					.append(ext).toString());
			X3DBGPSourceModule src = new X3DBGPSourceModule((ScriptProject) DLTKCore.create(project), eval,
					DefaultWorkingCopyOwner.PRIMARY, frame);
			sourceCache.updateSource(frame, null);
			// The stored module is returned and served from the cache on later lookups.
			return new Object[] { sourceCache.set(uri, src) };
		}
		return null;

	}

	/**
	 * Returns the first existing file, searching the given project, then its linked projects, then
	 * projects matching host, port and folder; the first two steps only apply when a project's
	 * session folder equals sessionCodeName ignoring case.
	 */
	private IFile findFile(IProject project, String fileName, String toCompareHost, String toComparePort,
			String sessionCodeName) {
		String projectSessionFolder = X3ProjectContext.get(project).getX3Session().getFolder();
		if (projectSessionFolder != null && projectSessionFolder.equalsIgnoreCase(sessionCodeName)) {
			IFile f = getFile(project, fileName);
			if (f != null && f.exists()) {
				return f;
			}
		}
		List<IProject> prjs = XdtResourceHelper.getLinkedProjects(project);
		for (IProject prj : prjs) {
			projectSessionFolder = X3ProjectContext.get(prj).getX3Session().getFolder();
			if (projectSessionFolder != null && projectSessionFolder.equalsIgnoreCase(sessionCodeName)) {
				IFile f = getFile(prj, fileName);
				if (f != null && f.exists()) {
					return f;
				}
			}
		}
		// These projects are not checked against the session folder here.
		prjs = XdtResourceHelper.getMatchingProjects(toCompareHost, toComparePort, sessionCodeName);
		for (IProject prj : prjs) {
			IFile f = getFile(prj, fileName);
			if (f != null && f.exists()) {
				return f;
			}
		}
		return null;
	}
	
	/**
	 * Looks the file up locally first and only asks for it from the server when the server reports
	 * it exists; the result may still not exist, which callers check.
	 */
	private IFile getFile(IProject project, String fileName) {
		IFile objectFile = XdtResourceHelper.getFile(project, fileName, false);
		if (objectFile == null || !objectFile.exists()) {
			Boolean isOnRemote = XdtResourceHelper.isFileOnServer(project, fileName);
			if (isOnRemote) {
				objectFile = XdtResourceHelper.getFile(project, fileName, true);
			}
		}
		return objectFile;
	}
}
