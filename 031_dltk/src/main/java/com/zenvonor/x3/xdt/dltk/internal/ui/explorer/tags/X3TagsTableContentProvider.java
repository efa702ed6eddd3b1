/*
 * Fills a tag table by ignoring its input and returning every tag from
 * X3TagManager.getAllTags(true), in HashSet order. dispose and inputChanged do nothing because the
 * provider keeps no state.
 */
package com.zenvonor.x3.xdt.dltk.internal.ui.explorer.tags;

import java.util.HashSet;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class X3TagsTableContentProvider implements IStructuredContentProvider {

	@Override
	public void dispose() {

	}

	@Override
	public Object[] getElements(Object inputElement) {
		HashSet<X3Tag> tags = X3TagManager.getAllTags(true);
		return tags.toArray(new X3Tag[0]);
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

	}

}
