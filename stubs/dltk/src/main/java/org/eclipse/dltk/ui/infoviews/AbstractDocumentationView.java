package org.eclipse.dltk.ui.infoviews;

import java.io.IOException;
import java.io.Reader;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.dltk.core.IMember;
import org.eclipse.dltk.internal.ui.text.HTMLPrinter;
import org.eclipse.dltk.ui.documentation.IScriptDocumentationProvider;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public abstract class AbstractDocumentationView extends org.eclipse.ui.part.ViewPart implements ISelectionListener {
	private Browser browser;

	protected abstract String getNature();

	protected abstract IPreferenceStore getPreferenceStore();

	public void createPartControl(Composite parent) {
		internalCreatePartControl(parent);
		getSite().getPage().addPostSelectionListener(this);
	}

	protected void internalCreatePartControl(Composite parent) {
		browser = new Browser(parent, SWT.NONE);
	}

	protected Control getControl() {
		return browser;
	}

	/** The documentation page of a member, from the providers of the nature; null when none has it. */
	protected Object computeInput(Object input) {
		if (!(input instanceof IMember)) {
			return null;
		}
		for (IConfigurationElement element : RegistryFactory.getRegistry()
				.getConfigurationElementsFor(org.eclipse.dltk.internal.ui.text.hover.DocumentationHover.PROVIDERS_EXTPOINT)) {
			if (!getNature().equals(element.getAttribute("nature"))) {
				continue;
			}
			try {
				IScriptDocumentationProvider provider = (IScriptDocumentationProvider) element.createExecutableExtension("class");
				Reader reader = provider.getInfo((IMember) input, true, true);
				if (reader != null) {
					StringBuffer buffer = new StringBuffer();
					try (Reader r = reader) {
						int c;
						while ((c = r.read()) != -1) {
							buffer.append((char) c);
						}
					}
					HTMLPrinter.insertPageProlog(buffer, 0, null);
					HTMLPrinter.addPageEpilog(buffer);
					return buffer.toString();
				}
			} catch (CoreException | IOException e) {
				// the next provider is asked
			}
		}
		return null;
	}

	protected void setInput(Object input) {
		if (browser != null && !browser.isDisposed()) {
			browser.setText(input == null ? "" : input.toString());
		}
	}

	/** Shows the documentation of the selected member. */
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		if (part == this || !(selection instanceof IStructuredSelection)) {
			return;
		}
		Object input = computeInput(((IStructuredSelection) selection).getFirstElement());
		if (input != null) {
			setInput(input);
		}
	}

	public void setFocus() {
		if (browser != null) {
			browser.setFocus();
		}
	}

	public void dispose() {
		getSite().getPage().removePostSelectionListener(this);
		super.dispose();
	}
}
