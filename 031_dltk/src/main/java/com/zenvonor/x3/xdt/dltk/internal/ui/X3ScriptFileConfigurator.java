/*
 * Assigns a default editor to a script file only when none is persisted under IDE.EDITOR_KEY; an
 * existing editor choice is left untouched.
 */
package com.zenvonor.x3.xdt.dltk.internal.ui;

import com.zenvonor.x3.xdt.dltk.internal.ui.editor.X3AbstractEditor;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.dltk.core.IScriptFileConfigurator;
import org.eclipse.ui.ide.IDE;

public class X3ScriptFileConfigurator implements IScriptFileConfigurator {

	public void configure(IFile file) throws CoreException {
		String value= file.getPersistentProperty(IDE.EDITOR_KEY);
		if (value == null) {
			String id = X3AbstractEditor.getId(file);
			IDE.setDefaultEditor(file, id);
		}
	}
}
