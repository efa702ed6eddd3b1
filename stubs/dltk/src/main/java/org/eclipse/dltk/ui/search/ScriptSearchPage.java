package org.eclipse.dltk.ui.search;

import org.eclipse.dltk.core.IDLTKLanguageToolkit;
import org.eclipse.dltk.internal.ui.search.DLTKSearchQuery;
import org.eclipse.search.ui.ISearchPage;
import org.eclipse.search.ui.ISearchPageContainer;
import org.eclipse.search.ui.NewSearchUI;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public abstract class ScriptSearchPage extends org.eclipse.jface.dialogs.DialogPage implements ISearchPage {
	private Text patternText;

	protected abstract IDLTKLanguageToolkit getLanguageToolkit();

	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		new Label(composite, SWT.NONE).setText("Routine name ('*' any text), its declarations and calls:");
		patternText = new Text(composite, SWT.BORDER);
		patternText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		setControl(composite);
	}

	public String getPattern() {
		return patternText == null ? "*" : patternText.getText();
	}

	public void setContainer(ISearchPageContainer container) {
	}

	/** Runs the search over the language's projects; its matches show in the Search view. */
	public boolean performAction() {
		NewSearchUI.runQueryInBackground(new DLTKSearchQuery(getLanguageToolkit(), getPattern()));
		return true;
	}
}
