package com.zenvonor.x3.xdt.dltk.internal.debug.core.model;

import com.zenvonor.x3.xdt.common.core.connector.X3ConnectionConfig;
import com.zenvonor.x3.xdt.common.core.connector.X3ProjectConfigHelper;
import com.zenvonor.x3.xdt.common.core.connector.X3SessionHandler;
import com.zenvonor.x3.xdt.internal.common.core.X3CommonCore;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.dltk.core.IScriptProject;
import org.eclipse.dltk.internal.debug.core.model.IScriptBreakpointPathMapperExtension;

public class X3BreakpointPathMapper implements IScriptBreakpointPathMapperExtension {

	private IScriptProject scriptProject;
	private X3ConnectionConfig debugConfig;

	/**
	 * Maps each input URI to its translated URI; only successful translations are stored.
	 */
	private HashMap cache;

	public X3BreakpointPathMapper(IScriptProject scriptProject) {
		this.scriptProject = scriptProject;
		this.cache = new HashMap();
	}

	public URI map(URI uri) {
		if (this.cache.containsKey(uri)) {
			return (URI) this.cache.get(uri);
		}

		IPath path = new Path(uri.getPath());
		IFile file = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(path);
		IProject project = file.getProject();

		if (this.debugConfig == null) {
			this.debugConfig = X3ProjectConfigHelper.getConnectionConfig(scriptProject.getProject());
		}
		X3ConnectionConfig config = X3ProjectConfigHelper.getConnectionConfig(project);
		X3SessionHandler session = X3CommonCore.getContext(project).getSessionHandler(false);

		// The project's dataset is the fallback folder; a connected session's folder replaces it,
		// and any error while reading that folder keeps the dataset.
		String folder = config.getDataset();
		if (session.hasStatusConnected()) {
			try {
				// Get folder from session
				folder = session.getX3Session().getFolder();
			}
			catch (Exception ex) {}
		}

		String bpPath = "x3://" + config.getServerName() + ":" + config.getPortAsString() + "/" + folder + "/" + path.segment(path.segmentCount()-1);
		try {
			URI result = new URI(bpPath);
			this.cache.put(uri, result);
			return result;
		}
		catch (URISyntaxException ex) {
			X3CommonCore.logException(ex);
		}

		// On a malformed result the input URI is returned unchanged and is not cached, so the next
		// call tries again.
		return uri;
	}

	/**
	 * Cached entries never expire otherwise, so a later change of folder or server shows up only
	 * after this is called.
	 */
	public void clearCache() {
		this.cache.clear();
	}

}
