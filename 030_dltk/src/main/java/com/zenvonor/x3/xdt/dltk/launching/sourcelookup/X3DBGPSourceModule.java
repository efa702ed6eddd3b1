package com.zenvonor.x3.xdt.dltk.launching.sourcelookup;

import com.zenvonor.x3.xdt.dltk.internal.debug.X3SourceCacheManager;

import org.eclipse.dltk.dbgp.exceptions.DbgpException;
import org.eclipse.dltk.internal.core.DefaultWorkingCopyOwner;
import org.eclipse.dltk.internal.core.ScriptProject;
import org.eclipse.dltk.internal.core.SourceModule;
import org.eclipse.dltk.internal.debug.core.model.ScriptStackFrame;

/**
 * Source of a stack frame that no workspace file holds (code evaluated by the engine, named after
 * the debug session): a module of the launch project whose text is the source that the engine sent
 * over DBGP for the frame, as kept by the frame's source cache. Its only owner is the primary one.
 */
public class X3DBGPSourceModule extends SourceModule {

	private final ScriptStackFrame frame;

	public X3DBGPSourceModule(ScriptProject project, String name, DefaultWorkingCopyOwner owner, ScriptStackFrame frame) {
		// The file handle only names the module. No such file needs to exist in the project, since
		// exists() always answers true.
		super(project, project.getProject().getFile(name));
		this.frame = frame;
	}

	/** The module lives in the engine, not in the workspace. */
	@Override
	public boolean exists() {
		return true;
	}

	@Override
	public String getSourceContents() {
		try {
			// Any DBGP failure while fetching the frame's source yields an empty text, so callers
			// get no exception.
			return X3SourceCacheManager.getDefault().getCache(frame).getSource(frame);
		} catch (DbgpException e) {
			return "";
		}
	}
}
