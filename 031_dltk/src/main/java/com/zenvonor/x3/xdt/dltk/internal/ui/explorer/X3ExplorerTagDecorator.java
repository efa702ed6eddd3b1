/*
 * Adds a file's tags to its label in the explorer, using the tag string from X3TagManager;
 * elements that are not files, and files without tags, keep their label.
 */
package com.zenvonor.x3.xdt.dltk.internal.ui.explorer;

import com.zenvonor.x3.xdt.common.core.XdtResourceHelper;
import com.zenvonor.x3.xdt.dltk.internal.ui.explorer.tags.X3TagManager;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.jface.viewers.LabelProvider;

/**
 * Label provider for the X3Explorer part which adds tags to files if any.
 */
public class X3ExplorerTagDecorator extends LabelProvider implements
		ILightweightLabelDecorator {

	public void decorate(Object element, IDecoration decoration) {
		IFile file = null;
		if (element instanceof IFile) {
			file = XdtResourceHelper.getFile(element);
		}

		if (file != null) {
			String tags = X3TagManager.getTagString(file);
			// A null or empty tag string adds nothing; a tag string T is appended as two spaces
			// followed by (T).
			if (tags != null && !tags.isEmpty()) {
				decoration.addSuffix("  (" + tags + ")");
			}
		}
	}

}
