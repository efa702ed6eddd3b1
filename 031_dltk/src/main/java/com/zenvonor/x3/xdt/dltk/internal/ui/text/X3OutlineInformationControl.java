/*
 * A popup that lists the children of a model element in a tree, filtered by a name prefix typed
 * into a text field above it. Pressing Enter in the field or the tree moves the caret of the
 * active text editor to the selected element's start, then closes the popup. The constructor calls
 * create() at once, so the tree exists before setInput, setVisible or any of the forwarding
 * methods run. Most information-control methods just pass through to the popup's shell.
 */
package com.zenvonor.x3.xdt.dltk.internal.ui.text;

import org.eclipse.dltk.core.IModelElement;
import org.eclipse.dltk.core.IParent;
import org.eclipse.dltk.core.ISourceModule;
import org.eclipse.dltk.core.ISourceRange;
import org.eclipse.dltk.core.ISourceReference;
import org.eclipse.dltk.core.ModelException;
import org.eclipse.jface.dialogs.PopupDialog;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlExtension;
import org.eclipse.jface.text.IInformationControlExtension2;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * The quick outline of an X3 script: a filter field over the tree of its labels and routines; the
 * chosen one is revealed in the editor.
 */
public class X3OutlineInformationControl extends PopupDialog implements IInformationControl,
		IInformationControlExtension, IInformationControlExtension2 {
	/**
	 * Extra SWT style bits, OR-ed with SWT.SINGLE when the tree is made.
	 */
	private final int treeStyle;
	/**
	 * Only stored here and handed back by getCommandId.
	 */
	private final String commandId;
	private Text filterText;
	private TreeViewer treeViewer;
	/**
	 * The last input given; hasContents only tests it for null.
	 */
	private Object input;

	public X3OutlineInformationControl(Shell parent, int shellStyle, int treeStyle, String commandId) {
		// The flags ask for focus on open and turn off saved size and location, the dialog menu
		// and the persist actions, with no title or info text.
		super(parent, shellStyle, true, false, false, false, false, null, null);
		this.treeStyle = treeStyle;
		this.commandId = commandId;
		// Builds the shell and its dialog area now, so treeViewer is set before any other method
		// is called.
		create();
	}

	@Override
	protected Control createTitleControl(Composite parent) {
		filterText = new Text(parent, SWT.NONE);
		filterText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// Each change to the field re-runs the filter below over the whole tree.
		filterText.addModifyListener(e -> treeViewer.refresh());
		// DefaultSelection in the field is Enter, which jumps to whatever the tree has selected.
		filterText.addListener(SWT.DefaultSelection, e -> gotoSelected());
		return filterText;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		treeViewer = new TreeViewer(parent, SWT.SINGLE | treeStyle);
		treeViewer.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));
		treeViewer.setContentProvider(new ITreeContentProvider() {
			public Object[] getElements(Object element) {
				// Top-level rows are the input's children, so the input itself never appears as a
				// row.
				return getChildren(element);
			}

			public Object[] getChildren(Object element) {
				try {
					// Anything that is not an IParent, or whose children cannot be read, counts as
					// a leaf.
					return element instanceof IParent ? ((IParent) element).getChildren() : new Object[0];
				} catch (ModelException e) {
					return new Object[0];
				}
			}

			public Object getParent(Object element) {
				return element instanceof IModelElement ? ((IModelElement) element).getParent() : null;
			}

			public boolean hasChildren(Object element) {
				// A source module never shows an expand arrow, even when it has children.
				return !(element instanceof ISourceModule) && getChildren(element).length > 0;
			}
		});
		treeViewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return element instanceof IModelElement ? ((IModelElement) element).getElementName() : super.getText(element);
			}
		});
		treeViewer.addFilter(new ViewerFilter() {
			@Override
			public boolean select(Viewer viewer, Object parentElement, Object element) {
				// Matching ignores case and compares against the start of the name: typing 'ma'
				// keeps 'Main' but drops 'Format'. A blank field keeps every element, and
				// non-model elements always pass. An element that fails hides its whole subtree,
				// even a child that would match.
				String pattern = filterText == null ? "" : filterText.getText().trim().toLowerCase();
				return pattern.isEmpty() || !(element instanceof IModelElement)
						|| ((IModelElement) element).getElementName().toLowerCase().startsWith(pattern);
			}
		});
		treeViewer.getTree().addListener(SWT.DefaultSelection, e -> gotoSelected());
		return treeViewer.getControl();
	}

	public String getCommandId() {
		return commandId;
	}

	/** Reveals the chosen element in the active editor and closes. */
	private void gotoSelected() {
		// The tree is SWT.SINGLE, so the first element is the only one. With nothing selected this
		// is null and only close() runs.
		Object selected = ((IStructuredSelection) treeViewer.getSelection()).getFirstElement();
		if (selected instanceof ISourceReference) {
			try {
				ISourceRange range = ((ISourceReference) selected).getSourceRange();
				IEditorPart editor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
				// Places the caret at the element's start offset with a zero-length selection; the
				// document text is not changed.
				if (range != null && editor instanceof ITextEditor) {
					((ITextEditor) editor).selectAndReveal(range.getOffset(), 0);
				}
			} catch (ModelException e) {
				// nothing to reveal
			}
		}
		// The popup closes whether or not a jump happened.
		close();
	}

	public void setInput(Object inputElement) {
		this.input = inputElement;
		treeViewer.setInput(inputElement);
	}

	public boolean hasContents() {
		return input != null;
	}

	/**
	 * Ignored; content arrives only through setInput.
	 */
	public void setInformation(String information) {
	}

	/**
	 * Ignored; the size comes from setSize or computeSizeHint.
	 */
	public void setSizeConstraints(int maxWidth, int maxHeight) {
	}

	public Point computeSizeHint() {
		// Returns the shell's preferred size, without applying any constraints.
		return getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT);
	}

	public void setVisible(boolean visible) {
		if (visible) {
			// open() shows the popup, and focus then goes to the filter field so that typing
			// filters straight away.
			open();
			filterText.setFocus();
		} else {
			// Hides the shell but keeps it, unlike dispose, which closes the popup.
			getShell().setVisible(false);
		}
	}

	public void setSize(int width, int height) {
		getShell().setSize(width, height);
	}

	public void setLocation(Point location) {
		getShell().setLocation(location);
	}

	public void dispose() {
		// Closing the popup disposes its shell, which also fires any listeners added through
		// addDisposeListener.
		close();
	}

	public void addDisposeListener(DisposeListener listener) {
		getShell().addDisposeListener(listener);
	}

	public void removeDisposeListener(DisposeListener listener) {
		getShell().removeDisposeListener(listener);
	}

	public void setForegroundColor(Color foreground) {
		applyForegroundColor(foreground, getContents());
	}

	public void setBackgroundColor(Color background) {
		applyBackgroundColor(background, getContents());
	}

	public boolean isFocusControl() {
		// The popup counts as focused when either the tree or the filter field holds the focus.
		return treeViewer.getControl().isFocusControl() || filterText.isFocusControl();
	}

	public void setFocus() {
		getShell().forceFocus();
		filterText.setFocus();
	}

	public void addFocusListener(FocusListener listener) {
		getShell().addFocusListener(listener);
	}

	public void removeFocusListener(FocusListener listener) {
		getShell().removeFocusListener(listener);
	}
}
