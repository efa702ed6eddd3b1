package org.eclipse.dltk.internal.ui.search;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.search.ui.text.AbstractTextSearchResult;
import org.eclipse.search.ui.text.IEditorMatchAdapter;
import org.eclipse.search.ui.text.IFileMatchAdapter;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class DLTKSearchResult extends AbstractTextSearchResult {
	private final DLTKSearchQuery query;

	public DLTKSearchResult(DLTKSearchQuery query) {
		this.query = query;
	}

	/** The matches are grouped by file: its declarations and calls. */
	public String getLabel() {
		return query.getLabel() + " - " + getMatchCount() + " declarations and calls";
	}

	public String getTooltip() {
		return getLabel();
	}

	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	public ISearchQuery getQuery() {
		return query;
	}

	/**
	 * DLTK returns the result itself here; null leaves editors unmarked.
	 */
	public IEditorMatchAdapter getEditorMatchAdapter() {
		return null;
	}

	public IFileMatchAdapter getFileMatchAdapter() {
		return null;
	}
}
