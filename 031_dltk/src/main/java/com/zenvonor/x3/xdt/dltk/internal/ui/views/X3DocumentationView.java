/*
 * Shows X3 documentation in a browser-based info view and turns clicks on "x3-doc" links into a
 * new lookup for the linked keyword. selectionChanged records the source module of the last
 * selected editor, and the location listener uses that module when it builds the new input. Every
 * navigation except "about:blank" is cancelled inside the browser, and requests to open new
 * windows are vetoed.
 */
package com.zenvonor.x3.xdt.dltk.internal.ui.views;

import com.zenvonor.x3.xdt.dltk.core.X3Plugin;
import com.zenvonor.x3.xdt.dltk.core.model.SourceKeyword;
import com.zenvonor.x3.xdt.dltk.internal.ui.X3UI;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

import org.eclipse.dltk.core.ISourceModule;
import org.eclipse.dltk.internal.ui.editor.EditorUtility;
import org.eclipse.dltk.ui.infoviews.AbstractDocumentationView;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationAdapter;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.browser.OpenWindowListener;
import org.eclipse.swt.browser.WindowEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPart;

public class X3DocumentationView extends AbstractDocumentationView {
	/**
	 * Updated only when an editor part is selected, so selecting another view keeps the previous
	 * editor's module; while still null, x3-doc links are cancelled without loading anything.
	 */
	private ISourceModule currentModule;
	
	protected String getNature() {
		return "com.zenvonor.x3.xdt.ui.x3nature";
	}

	protected IPreferenceStore getPreferenceStore() {
		return X3UI.getDefault().getPreferenceStore();
	}

	@Override
	protected void internalCreatePartControl(final Composite parent) {
		super.internalCreatePartControl(parent);
		final Control control = getControl();
		// Listeners are attached only when the base class built a Browser control; otherwise links
		// are not intercepted.
		if (control instanceof Browser) {
			addBrowserListeners((Browser) control);
		}
	}

	private void addBrowserListeners(final Browser browser) {
		addLinkListener(browser);
		browser.addOpenWindowListener(new OpenWindowListener() {
			public void open(final WindowEvent event) {
				event.required = true; // Cancel opening of new windows
			}
		});
	}

	private void addLinkListener(final Browser browser) {
		browser.addLocationListener(createLocationListener());
	}

	private LocationListener createLocationListener() {
		return new LocationAdapter() {
			@Override
			public void changing(final LocationEvent event) {
				String loc = event.location;
				// Only about:blank is allowed to load; every other location is cancelled below, so
				// the displayed page never navigates away by itself.
				if ("about:blank".equals(loc)) {
					return;
				}
				// Cancel opening of the link in the same window
				event.doit = false;
				// Now special about-protocols
				if (loc.startsWith("about:")) {
					return;
				}
				URI uri;
				// A location that is not a valid URI is retried as a local file path; if no such
				// file exists the parse error is logged and the click is dropped, and an existing
				// file yields a "file" URI that the x3-doc branch below does not handle.
				try {
					uri = new URI(loc);
				} catch (URISyntaxException e) {
					final File file = new File(loc);
					if (!file.exists()) {
						X3Plugin.logException(e);
						return;
					}
					uri = file.toURI();
					loc = uri.toASCIIString();
				}
				String scheme = uri.getScheme();
				// Link to another documentation keyword
				if ("x3-doc".equals(scheme) && currentModule != null) {
					// Opaque "x3-doc:abc.htm" yields "abc.htm" from the scheme-specific part,
					// hierarchical "x3-doc:/help/abc.htm" yields "/help/abc.htm" from the path;
					// the text after the last slash is "abc.htm", the last dot is at 3, so the
					// keyword becomes "abc".
					String keyword = uri.isOpaque() ? uri.getSchemeSpecificPart() : uri.getPath();
					int pos = keyword.lastIndexOf("/");
					keyword = keyword.substring(pos+1);
					pos = keyword.lastIndexOf(".");
					/** Delete help file extension */
					pos = (pos == -1 ? 0 : pos);
					keyword = keyword.substring(0, pos);
					// The "x3-doc:" prefix is put back and the keyword is resolved against the
					// recorded module.
					setInput(computeInput(new SourceKeyword(currentModule, "x3-doc:"+keyword)));
				}
			}
		};
	}

	@Override
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		if (part instanceof IEditorPart) {
			// The module is recorded before the base class handles the same selection.
			currentModule = EditorUtility.getEditorInputModelElement((IEditorPart) part, true);
		}
		super.selectionChanged(part, selection);
	}	
}
