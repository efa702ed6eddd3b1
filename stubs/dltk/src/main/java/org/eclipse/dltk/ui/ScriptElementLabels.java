package org.eclipse.dltk.ui;

import org.eclipse.dltk.core.IMethod;
import org.eclipse.dltk.core.IModelElement;
import org.eclipse.dltk.core.IParameter;
import org.eclipse.dltk.core.IProjectFragment;
import org.eclipse.dltk.core.ModelException;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class ScriptElementLabels {
	public static final long M_PARAMETER_TYPES = 1L;
	public static final long M_PARAMETER_NAMES = 2L;
	public static final long ALL_DEFAULT = M_PARAMETER_NAMES | M_PARAMETER_TYPES;

	protected static boolean getFlag(long flags, long flag) {
		return (flags & flag) != 0;
	}

	/** The label of an element: a method gets its parameter list. */
	public String getElementLabel(IModelElement element, long flags) {
		StringBuffer buf = new StringBuffer();
		getElementLabel(element, flags, buf);
		return buf.toString();
	}

	public void getElementLabel(IModelElement element, long flags, StringBuffer buf) {
		if (element instanceof IProjectFragment) {
			getProjectFragmentLabel((IProjectFragment) element, flags, buf);
			return;
		}
		buf.append(element.getElementName());
		if (element instanceof IMethod) {
			buf.append('(');
			try {
				getMethodParameters((IMethod) element, flags, buf);
			} catch (ModelException e) {
				// no parameters shown
			}
			buf.append(')');
		}
	}

	/**
	 * Flags are ignored here and only names are listed, unlike DLTK, which honours the parameter
	 * type and name flags.
	 */
	protected void getMethodParameters(IMethod method, long flags, StringBuffer buf) throws ModelException {
		IParameter[] params = method.getParameters();
		for (int i = 0; i < params.length; i++) {
			if (i > 0) {
				buf.append(", ");
			}
			buf.append(params[i].getName());
		}
	}

	public void getProjectFragmentLabel(IProjectFragment root, long flags, StringBuffer buf) {
		buf.append(root.getPath() == null ? root.getElementName() : root.getPath().makeRelative().toString());
	}
}
