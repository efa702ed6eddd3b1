/*
 * Builds the text shown for X3 script elements in DLTK views. Method parameter lists are enriched
 * from each parameter's matching field child and its documentation. X3 package and sources
 * fragments are labelled by their own names instead of the default label.
 */
package com.zenvonor.x3.xdt.dltk.internal.ui;

import com.zenvonor.x3.xdt.common.core.agent.client.XdtMethodParamInfo;
import com.zenvonor.x3.xdt.dltk.internal.core.packages.X3PackageFragment;
import com.zenvonor.x3.xdt.dltk.internal.core.sources.X3SourcesFragment;
import com.zenvonor.x3.xdt.dltk.ui.text.hover.X3JavadocAnalyser;

import java.util.HashMap;

import org.eclipse.dltk.core.IField;
import org.eclipse.dltk.core.IMethod;
import org.eclipse.dltk.core.IModelElement;
import org.eclipse.dltk.core.IParameter;
import org.eclipse.dltk.core.IProjectFragment;
import org.eclipse.dltk.core.ModelException;
import org.eclipse.dltk.ui.ScriptElementLabels;

/**
 * String label provider for labels for X3 elements, like methods, fields,
 * packages ...
 * 
 */
public class X3ScriptElementLabels extends ScriptElementLabels {

	/**
	 * Each parameter is matched by name to a field child of the method. When a field exists and
	 * enrichParamInfo returns info, the label shows kind, then type (each only if requested and
	 * non-empty), then the name. For example, kind K, type T and name n give "K T n"; otherwise
	 * only the parameter name appears.
	 */
	protected void getMethodParameters(IMethod method, long flags, StringBuffer buf) throws ModelException {
		// parameter types or names requested
		if (getFlag(flags, 3L) && method.exists()) {
			IParameter[] params = method.getParameters();
			if (params.length < 1) return;
			boolean bTypes = getFlag(flags, 1L);
			IModelElement[] elements = method.getChildren();
			HashMap<String, IField> fields = new HashMap<String, IField>();
			int elementCount = elements.length;
			for (int i=0; i<elementCount; i++) {
				IModelElement elt = elements[i];
				if (elt instanceof IField) {
					IField fld = (IField)elt;
					// If two children share a name, the later one replaces the earlier in the map.
					fields.put(fld.getElementName(), fld);
				}
			}
			int paramCount = params.length;
			for (int i=0; i<paramCount; i++) {
			    IField fld = fields.get(params[i].getName());
			    boolean paramWritten = false;
                if (fld != null) {
                    XdtMethodParamInfo element = X3JavadocAnalyser.enrichParamInfo(fld, null);
			        if (element != null) {
				        String type = element.getType();
				        String arg = element.getKind();
				        // A separator precedes every parameter but the first, on both paths,
				        // giving output such as "a, K T b".
				        if (i > 0) buf.append(", ");  //$NON-NLS-1$
				        if (bTypes && arg != null && !arg.isEmpty()) {
					        buf.append(arg);
					        buf.append(" ");
				        }
				        if (bTypes && type != null && !type.isEmpty()) {
					        buf.append(type);
					        buf.append(" ");
				        }
    	    			buf.append(fld.getElementName());
    	    			paramWritten = true;
                    }
                }
                if (!paramWritten) {
                    if (i > 0) buf.append(", ");  //$NON-NLS-1$
                    buf.append(params[i].getName());
                }
			}
		}
	}		
	
	/*
	 * @see
	 * org.eclipse.dltk.ui.ScriptElementLabels#getProjectFragmentLabel(org.eclipse
	 * .dltk.core.IProjectFragment, long, java.lang.StringBuffer)
	 */
	@Override
	public void getProjectFragmentLabel(IProjectFragment root, long flags,
			StringBuffer buf) {
		// X3 fragments get their name plus a trailing space, and flags are not consulted for them.
		if (root instanceof X3PackageFragment) {
			buf.append(((X3PackageFragment) root).getPackageName());
			buf.append(' ');
		} else if (root instanceof X3SourcesFragment) {
			buf.append(((X3SourcesFragment) root).getElementName());
			buf.append(' ');
		} else {
		    super.getProjectFragmentLabel(root, flags, buf);
		}
	}
}
