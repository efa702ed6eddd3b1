/*
 * Supplies the text of a three-column tag table: column 0 stays blank, column 1 shows the tag's
 * name and column 2 shows how many files carry it. The counts are worked out once, the first time
 * a count is asked for, by walking every file of each open project and testing it against every
 * tag. They are then kept in the provider, and nothing shown here clears them.
 */
package com.zenvonor.x3.xdt.dltk.internal.ui.explorer.tags;

import java.util.HashMap;
import java.util.Map;

import com.zenvonor.x3.xdt.dltk.internal.ui.X3UIMessages;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.TableColumn;

/**
 * The columns of the tag table: the check box, the tag name and the number of resources of the
 * open projects that carry the tag.
 */
public class X3TagsTableLabelProvider extends LabelProvider implements ITableLabelProvider {
	/**
	 * Maps each tag to its file count. It stays null until counts() first runs, and a tag that no
	 * file matches gets no entry at all.
	 */
	private Map<X3Tag, Integer> fCounts;

	/** Adds the three columns to the table of the viewer. */
	public void createColumns(TableViewer viewer) {
		new TableColumn(viewer.getTable(), SWT.LEFT).setText("");
		new TableColumn(viewer.getTable(), SWT.LEFT).setText(X3UIMessages.TAGS);
		new TableColumn(viewer.getTable(), SWT.RIGHT).setText(X3UIMessages.SELECTED_RES0URCES);
	}

	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	public String getColumnText(Object element, int columnIndex) {
		if (!(element instanceof X3Tag)) {
			return "";
		}
		X3Tag tag = (X3Tag) element;
		switch (columnIndex) {
		case 1:
			return tag.getName();
		case 2:
			// A tag with no entry in the map shows as 0.
			Integer count = counts().get(tag);
			return String.valueOf(count == null ? 0 : count);
		default:
			return "";
		}
	}

	private Map<X3Tag, Integer> counts() {
		if (fCounts == null) {
			fCounts = new HashMap<X3Tag, Integer>();
			for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
				if (!project.isOpen()) {
					continue;
				}
				try {
					project.accept(resource -> {
						if (resource.getType() == IResource.FILE) {
							for (X3Tag tag : X3TagManager.getAllTags(true)) {
								// The untagged pseudo-tag matches files that carry no tag at all,
								// and every other tag matches files that carry it, so a file with
								// two tags adds 1 to each of them.
								if (tag.equals(X3Tag.UNTAGGED) ? !X3TagManager.isResourceTagged(resource)
										: X3TagManager.isResourceTagged(resource, tag)) {
									fCounts.merge(tag, 1, Integer::sum);
								}
							}
						}
						// Returning true keeps the walk going down into each folder's members.
						return true;
					});
				} catch (CoreException e) {
					// a project that cannot be walked adds nothing
				}
			}
		}
		return fCounts;
	}
}
