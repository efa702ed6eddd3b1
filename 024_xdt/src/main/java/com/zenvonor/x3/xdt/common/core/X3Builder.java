/*
 * Hooks X3 projects into the Eclipse build cycle and compiles single files on request through the
 * project's X3 session. Eclipse calls build, which picks a full or an incremental pass. Both
 * passes run a visitor that does no work and stops at the root, then refresh the project from
 * disk. Real compilation happens only when a caller invokes compile on one file. It asks that
 * file's project session to compile it, clears the file's compile markers, and adds one error
 * marker when the result reports failure.
 */
package com.zenvonor.x3.xdt.common.core;

import com.zenvonor.x3.xdt.common.core.connector.IX3Session;
import com.zenvonor.x3.xdt.common.core.connector.X3SessionHandler;
import com.zenvonor.x3.xdt.common.core.connector.invoke.X3CompileResult;
import com.zenvonor.x3.xdt.internal.common.core.X3CommonCore;
import com.zenvonor.x3.xdt.internal.common.core.X3ProjectContext;

import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Builder for X3 projects.
 * <p>
 * 
 * This implementation is in fact a stub; programs are compiled through {@link #compile(IFile)}.
 * 
 */
public class X3Builder extends IncrementalProjectBuilder {

	@SuppressWarnings("rawtypes")
	@Override
	protected IProject[] build(final int kind, final Map args, final IProgressMonitor monitor)
			throws CoreException {
		if (kind == FULL_BUILD) {
			fullBuild(monitor);
		} else {
			final IResourceDelta delta = getDelta(getProject());
			// A null delta means Eclipse has no earlier build state for this project, so the
			// builder falls back to a full pass.
			if (delta == null) {
				fullBuild(monitor);
			} else {
				incrementalBuild(delta, monitor);
			}
		}
		// Returning null asks Eclipse for no deltas from other projects on the next build.
		return null;
	}

	private void fullBuild(final IProgressMonitor monitor) {
		try {
			final IProject project = getProject();
			monitor.beginTask(X3CommonMsg.BUILDING_TITLE, 100);
			monitor.subTask(X3CommonMsg.BUILDING_TEXT_COMPILE);
			project.accept(new FullBuildVisitor());
			monitor.done();
			project.refreshLocal(IResource.DEPTH_INFINITE, null);
		} catch (CoreException e) {
			X3CommonCore.logException(e);
		}
	}

	private void incrementalBuild(final IResourceDelta delta, final IProgressMonitor monitor) {
		try {
			final IProject project = getProject();
			monitor.beginTask(X3CommonMsg.BUILDING_TITLE, 100);
			monitor.subTask(X3CommonMsg.BUILDING_TEXT_COMPILE);
			delta.accept(new IncrementalBuildVisitor());
			monitor.done();
			project.refreshLocal(IResource.DEPTH_INFINITE, null);
		} catch (CoreException e) {
			X3CommonCore.logException(e);
		}
	}

	private static class FullBuildVisitor implements IResourceVisitor {
		@Override
		public boolean visit(final IResource resource) throws CoreException {
			// Returning false stops the traversal at the project itself, so no child resource is
			// visited.
			return false;
		}
	}

	private static class IncrementalBuildVisitor implements IResourceDeltaVisitor {

		@Override
		public boolean visit(final IResourceDelta delta) throws CoreException {
			switch (delta.getKind()) {
			case IResourceDelta.ADDED:
			case IResourceDelta.CHANGED:
			default:
				break;
			}
			// Every delta kind falls through to the same break, and returning false keeps the
			// visitor from descending into child deltas.
			return false;
		}
	}

	/**
	 * Returns null when the file is read-only or the handler does not report a connected status;
	 * otherwise returns the session's result once the file's markers match it.
	 */
	public static X3CompileResult compile(IFile file) {
		X3CompileResult result = null;
		if (XdtResourceHelper.isReadOnly(file))
			return null;

		X3SessionHandler sessionHandler = X3ProjectContext.get(file).getSessionHandler();
		if (sessionHandler.hasStatusConnected()) {
			IX3Session session = sessionHandler.getX3Session();
			String xtend = session.getFolder();
			result = session.compileFile(file.getName(), xtend);
			// Markers are cleared only after a compile actually ran, so an earlier error stays on
			// the file until the next connected compile.
			deleteMarkers(file);
			boolean sucess = result.success();
			if (!sucess) {
				addMarker(file, result.getMessage(), XdtResourceHelper.getLine(result.getLine()),
						IMarker.SEVERITY_ERROR);
			}
		}
		return result;
	}

	private static void deleteMarkers(IFile file) {
		try {
			// Removes only markers of exactly this type on this one file, with subtypes excluded.
			// A failure is ignored, so compile still returns its result.
			file.deleteMarkers(XdtConstants.COMPILING_MARKER_TYPE, false, IResource.DEPTH_ZERO);
		} catch (CoreException ce) {
		}
	}

	private static void addMarker(IFile file, String message, int lineNumber, int severity) {
		try {
			IMarker marker = file.createMarker(XdtConstants.COMPILING_MARKER_TYPE);
			marker.setAttribute(IMarker.MESSAGE, message);
			marker.setAttribute(IMarker.SEVERITY, severity);
			if (lineNumber == -1) {
				lineNumber = 1;
			}
			marker.setAttribute(IMarker.LINE_NUMBER, lineNumber);
		} catch (CoreException e) {
		}
	}
}
