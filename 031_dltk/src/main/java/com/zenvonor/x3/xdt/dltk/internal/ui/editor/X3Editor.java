/*
 * X3 editor variant for source files: it takes the source file type's image as its default title
 * icon and reports the id X3Plugin.editor.
 */
package com.zenvonor.x3.xdt.dltk.internal.ui.editor;

import com.zenvonor.x3.xdt.common.core.X3FileType;
import com.zenvonor.x3.xdt.internal.common.ui.X3PluginImages;

import org.eclipse.swt.graphics.Image;

/**
 * Source editor.
 *
 */
public class X3Editor extends X3AbstractEditor {
	
	@Override
	protected Image getDefaultTitleImage() {
		return X3PluginImages.getImage(X3FileType.SOURCE_TYPE);
	}
	
	@Override 
	public String getEditorId() {
	    return "X3Plugin.editor";
	}

}
