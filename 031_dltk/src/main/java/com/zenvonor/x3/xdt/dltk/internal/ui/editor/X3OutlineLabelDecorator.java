/*
 * Outline label decorator that replaces a label with the bare element name for existing members
 * whose flags have bit 0x400000 set. Every other label and every image is left unchanged.
 */
package com.zenvonor.x3.xdt.dltk.internal.ui.editor;

import org.eclipse.dltk.core.IMember;
import org.eclipse.dltk.core.ModelException;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class X3OutlineLabelDecorator extends LabelProvider implements ILabelDecorator {

	@Override
	public String decorateText(String text, Object element) { 
		try {
			if (!(element instanceof IMember)) {
				return text;
			}
			IMember member = (IMember) element;
			if (!member.exists()) {
				return text;
			}
			int flags = member.getFlags();
			// members carrying this flag are shown by their plain element name
			if ((flags & 0x400000) == 0){
				return text;
			} else {
				return member.getElementName();
			}
		} catch (ModelException e) {
			return text;
		}
	}
	
	@Override
	public Image decorateImage(Image image, Object element) {
		return image;
	}
}
