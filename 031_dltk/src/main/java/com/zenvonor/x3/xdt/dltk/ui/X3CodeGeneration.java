/*
 * Builds the comment text inserted above an X3 method: it merges the method's documentation info
 * and formats it into lines that start with the indentation followed by "#*". When no merged info
 * exists, the result is only that prefix.
 */
package com.zenvonor.x3.xdt.dltk.ui;

import com.zenvonor.x3.xdt.common.core.XdtEnvironment;
import com.zenvonor.x3.xdt.common.core.agent.client.XdtMethodInfo;
import com.zenvonor.x3.xdt.dltk.ui.text.hover.X3JavadocAnalyser;
import com.zenvonor.x3.xdt.dltk.ui.text.hover.X3JavadocFormatter;

import java.io.Reader;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.dltk.core.IMethod;

/**
 * @category Methods
 * Create jsdoc-comment when required
 */
public class X3CodeGeneration {
	public static String getMethodComment(IMethod method, String delimiter, String indentation) throws CoreException {	
		String newIndentation = indentation + "#*"; // instead of " *";
		String comment = newIndentation;	
		XdtMethodInfo mi = X3JavadocAnalyser.getMergedMethodInfo(method, false,true);
		if(mi != null){
			Reader r = X3JavadocFormatter.formatJavadocSourceCode(mi, delimiter, newIndentation);
	    	comment = XdtEnvironment.convertInputStream(r);		
		}
		return comment;
	}
}
