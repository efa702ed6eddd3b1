package org.eclipse.dltk.internal.debug.core.model;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IRegisterGroup;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.dltk.dbgp.DbgpProperty;
import org.eclipse.dltk.dbgp.DbgpRequest;
import org.eclipse.dltk.dbgp.exceptions.DbgpException;
import org.eclipse.dltk.debug.core.model.IScriptStackFrame;
import org.eclipse.dltk.debug.core.model.IScriptThread;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class ScriptStackFrame extends org.eclipse.debug.core.model.DebugElement implements IScriptStackFrame {
	private final ScriptThread thread;
	private final int level;
	private final String where;
	private final URI uri;
	private final int line;
	private IVariable[][] contexts;

	public ScriptStackFrame(ScriptThread thread, int level, String where, URI uri, int line) {
		super(thread.getDebugTarget());
		this.thread = thread;
		this.level = level;
		this.where = where;
		this.uri = uri;
		this.line = line;
	}

	public String getModelIdentifier() {
		return getDebugTarget().getModelIdentifier();
	}

	public IScriptThread getScriptThread() {
		return thread;
	}

	public ScriptDebugTarget getScriptDebugTarget() {
		return (ScriptDebugTarget) getDebugTarget();
	}

	public int getLevel() {
		return level;
	}

	public URI getSourceURI() {
		return uri;
	}

	public String getWhere() {
		return where;
	}

	public IThread getThread() {
		return thread;
	}

	/**
	 * The variables of the frame's contexts that the engine names, read once: the local ones (context
	 * 0), then the global (1) and class (2) ones, each as a group; the target tells which are shown.
	 */
	public synchronized IVariable[] getVariables() throws DebugException {
		if (contexts == null) {
			IVariable[][] read = new IVariable[3][0];
			try {
				DbgpRequest names = new DbgpRequest("context_names");
				names.addOption("-d", level);
				for (Element context : children(communicate(names), "context")) {
					int id = Integer.parseInt(context.getAttribute("id"));
					if (id < read.length) {
						DbgpRequest request = new DbgpRequest("context_get");
						request.addOption("-d", level);
						request.addOption("-c", id);
						List<IVariable> list = new ArrayList<IVariable>();
						for (Element property : children(communicate(request), "property")) {
							list.add(new ScriptVariable(this, DbgpProperty.parse(property)));
						}
						read[id] = list.toArray(new IVariable[list.size()]);
					}
				}
			} catch (DbgpException e) {
				throw new DebugException(new org.eclipse.core.runtime.Status(org.eclipse.core.runtime.IStatus.ERROR,
						org.eclipse.dltk.debug.core.DLTKDebugPlugin.PLUGIN_ID, e.getMessage(), e));
			}
			contexts = read;
		}
		ScriptDebugTarget target = getScriptDebugTarget();
		List<IVariable> variables = new ArrayList<IVariable>();
		if (target.showsVariables(0)) {
			variables.addAll(Arrays.asList(contexts[0]));
		}
		String[] groups = { null, Messages.ScriptStackFrame_globalVariables, Messages.ScriptStackFrame_classVariables };
		for (int id = 1; id < contexts.length; id++) {
			if (target.showsVariables(id) && contexts[id].length > 0) {
				variables.add(new ScriptVariableWrapper(target, groups[id], contexts[id]));
			}
		}
		return variables.toArray(new IVariable[variables.size()]);
	}

	private Element communicate(DbgpRequest request) throws DbgpException {
		return thread.getDbgpSession().getCommunicator().communicate(request);
	}

	private static List<Element> children(Element response, String name) {
		List<Element> children = new ArrayList<Element>();
		for (Node node = response.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && name.equals(node.getNodeName())) {
				children.add((Element) node);
			}
		}
		return children;
	}

	public boolean hasVariables() throws DebugException {
		return getVariables().length > 0;
	}

	public int getLineNumber() throws DebugException {
		return line;
	}

	public int getCharStart() {
		return -1;
	}

	public int getCharEnd() {
		return -1;
	}

	public String getName() {
		return where == null || where.isEmpty() ? String.valueOf(uri) + ":" + line : where;
	}

	public IRegisterGroup[] getRegisterGroups() {
		return new IRegisterGroup[0];
	}

	public boolean hasRegisterGroups() {
		return false;
	}

	public boolean canStepInto() {
		return thread.canStepInto();
	}

	public boolean canStepOver() {
		return thread.canStepOver();
	}

	public boolean canStepReturn() {
		return thread.canStepReturn();
	}

	public boolean isStepping() {
		return thread.isStepping();
	}

	public void stepInto() {
		thread.stepInto();
	}

	public void stepOver() {
		thread.stepOver();
	}

	public void stepReturn() {
		thread.stepReturn();
	}

	public boolean canResume() {
		return thread.canResume();
	}

	public boolean canSuspend() {
		return thread.canSuspend();
	}

	public boolean isSuspended() {
		return thread.isSuspended();
	}

	public void resume() {
		thread.resume();
	}

	public void suspend() throws DebugException {
		thread.suspend();
	}

	public boolean canTerminate() {
		return thread.canTerminate();
	}

	public boolean isTerminated() {
		return thread.isTerminated();
	}

	public void terminate() {
		thread.terminate();
	}
}
