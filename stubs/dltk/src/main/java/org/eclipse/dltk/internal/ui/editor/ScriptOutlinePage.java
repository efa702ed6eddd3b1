package org.eclipse.dltk.internal.ui.editor;

import org.eclipse.dltk.core.IModelElement;
import org.eclipse.dltk.core.IParent;
import org.eclipse.dltk.core.ISourceRange;
import org.eclipse.dltk.core.ISourceReference;
import org.eclipse.dltk.core.ModelException;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IActionBars;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class ScriptOutlinePage extends org.eclipse.ui.views.contentoutline.ContentOutlinePage {
	protected final ScriptEditor fEditor;
	protected final IPreferenceStore fStore;
	protected TreeViewer fOutlineViewer;
	private IModelElement input;

	/** The members of the module, as its parse gives them. */
	private static class ElementContentProvider implements ITreeContentProvider {
		public Object[] getElements(Object inputElement) {
			return getChildren(inputElement);
		}

		public Object[] getChildren(Object parent) {
			if (parent instanceof IParent) {
				try {
					return ((IParent) parent).getChildren();
				} catch (ModelException e) {
					return new Object[0];
				}
			}
			return new Object[0];
		}

		public Object getParent(Object element) {
			return element instanceof IModelElement ? ((IModelElement) element).getParent() : null;
		}

		public boolean hasChildren(Object element) {
			return element instanceof IParent && !(element instanceof org.eclipse.dltk.core.ISourceModule)
					&& getChildren(element).length > 0;
		}
	}

	public ScriptOutlinePage(ScriptEditor editor, IPreferenceStore store) {
		this.fEditor = editor;
		this.fStore = store;
	}

	protected ILabelDecorator getLabelDecorator() {
		return null;
	}

	protected void registerSpecialToolbarActions(IActionBars actionBars) {
	}

	public void createControl(Composite parent) {
		super.createControl(parent);
		fOutlineViewer = getTreeViewer();
		fOutlineViewer.setContentProvider(new ElementContentProvider());
		// This stub's labels are the bare element names, with no icons; DLTK's outline uses its
		// script element label provider, which also gives images.
		LabelProvider labels = new LabelProvider() {
			public String getText(Object element) {
				return element instanceof IModelElement ? ((IModelElement) element).getElementName() : String.valueOf(element);
			}
		};
		ILabelDecorator decorator = getLabelDecorator();
		fOutlineViewer.setLabelProvider(decorator == null ? labels : new DecoratingLabelProvider(labels, decorator));
		fOutlineViewer.addSelectionChangedListener(event -> reveal((IStructuredSelection) event.getSelection()));
		if (input != null) {
			fOutlineViewer.setInput(input);
		}
		// the toolbar actions act on the viewer: registered once it is made
		registerSpecialToolbarActions(getSite().getActionBars());
	}

	private void reveal(IStructuredSelection selection) {
		Object element = selection.getFirstElement();
		if (element instanceof ISourceReference && fEditor != null) {
			try {
				ISourceRange range = ((ISourceReference) element).getSourceRange();
				if (range != null) {
					fEditor.selectAndReveal(range.getOffset(), 0);
				}
			} catch (ModelException e) {
				// nothing to reveal
			}
		}
	}

	public void setInput(IModelElement element) {
		this.input = element;
		if (fOutlineViewer != null && !fOutlineViewer.getControl().isDisposed()) {
			fOutlineViewer.setInput(element);
		}
	}

	public void refresh() {
		if (fOutlineViewer != null && !fOutlineViewer.getControl().isDisposed()) {
			fOutlineViewer.refresh();
		}
	}
}
