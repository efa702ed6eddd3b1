package org.eclipse.dltk.internal.ui.search;

import org.eclipse.core.resources.IFile;
import org.eclipse.dltk.core.DLTKCore;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.search.ui.text.AbstractTextSearchResult;
import org.eclipse.search.ui.text.AbstractTextSearchViewPage;
import org.eclipse.search.ui.text.Match;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class DLTKSearchResultPage extends AbstractTextSearchViewPage {
	public DLTKSearchResultPage() {
		// Only the tree layout is offered, so the table view built in configureTableViewer below
		// is never asked for. The DLTK page of this name offers both a flat table and a tree, each
		// with its own content provider.
		super(FLAG_LAYOUT_TREE);
	}

	/** The files with matches, each with its matches, opened where they are. */
	protected void configureTreeViewer(TreeViewer viewer) {
		viewer.setContentProvider(new ITreeContentProvider() {
			public Object[] getElements(Object input) {
				return input instanceof AbstractTextSearchResult ? ((AbstractTextSearchResult) input).getElements() : new Object[0];
			}

			public Object[] getChildren(Object parent) {
				AbstractTextSearchResult result = getInput();
				return result == null || parent instanceof Match ? new Object[0] : result.getMatches(parent);
			}

			public Object getParent(Object element) {
				return element instanceof Match ? ((Match) element).getElement() : null;
			}

			public boolean hasChildren(Object element) {
				return !(element instanceof Match);
			}

			public void inputChanged(Viewer v, Object oldInput, Object newInput) {
			}
		});
		viewer.setLabelProvider(new LabelProvider() {
			public String getText(Object element) {
				if (element instanceof IFile) {
					return ((IFile) element).getFullPath().makeRelative() + " (" + getInput().getMatchCount(element) + ")";
				}
				return element instanceof Match ? lineOf((Match) element) : super.getText(element);
			}
		});
	}

	/** "line N: text of the line" of the match. */
	private static String lineOf(Match match) {
		String text = DLTKCore.createSourceModuleFrom((IFile) match.getElement()).getSourceContents();
		int offset = Math.min(match.getOffset(), text.length());
		int start = text.lastIndexOf('\n', offset - 1) + 1;
		int end = text.indexOf('\n', offset);
		int line = (int) text.substring(0, start).chars().filter(c -> c == '\n').count() + 1;
		return "line " + line + ": " + text.substring(start, end < 0 ? text.length() : end).trim();
	}

	protected void configureTableViewer(TableViewer viewer) {
		throw new IllegalStateException("tree layout only");
	}

	protected void elementsChanged(Object[] objects) {
		getViewer().refresh();
	}

	protected void clear() {
		getViewer().refresh();
	}

	protected void handleOpen(OpenEvent event) {
		Object selected = ((org.eclipse.jface.viewers.IStructuredSelection) event.getSelection()).getFirstElement();
		if (selected instanceof Match) {
			Match match = (Match) selected;
			try {
				showMatch(match, match.getOffset(), match.getLength(), true);
			} catch (PartInitException e) {
				org.eclipse.dltk.ui.DLTKUIPlugin.log(e);
			}
			return;
		}
		super.handleOpen(event);
	}

	protected void showMatch(Match match, int offset, int length, boolean activate) throws PartInitException {
		IEditorPart editor = IDE.openEditor(getSite().getPage(), (IFile) match.getElement(), activate);
		if (editor instanceof ITextEditor) {
			((ITextEditor) editor).selectAndReveal(offset, length);
		}
	}
}
