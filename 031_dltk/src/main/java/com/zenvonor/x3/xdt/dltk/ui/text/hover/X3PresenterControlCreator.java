package com.zenvonor.x3.xdt.dltk.ui.text.hover;

import org.eclipse.jface.internal.text.html.BrowserInformationControl;
import org.eclipse.jface.text.AbstractReusableInformationControlCreator;
import org.eclipse.jface.text.DefaultInformationControl;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.widgets.Shell;

/**
 * Makes the focused (enriched) X3 hover: a browser control whose links go to the given listener,
 * or a plain text control where no browser is available.
 */
public class X3PresenterControlCreator extends AbstractReusableInformationControlCreator {
	private static final String STYLE_SHEET = "body, p, li { font-family: sans-serif; font-size: 9pt; margin-top: 0px; }"
			+ " body { margin: 3px; } pre { font-family: monospace; } var { font-style: italic; }";

	private final LocationListener fLocationListener;

	public X3PresenterControlCreator() {
		this(null);
	}

	public X3PresenterControlCreator(LocationListener locationListener) {
		fLocationListener = locationListener;
	}

	/** The style sheet of the X3 hovers. */
	public static String getStyleSheet() {
		return STYLE_SHEET;
	}

	/** The text as a full page with the hover style sheet; a page is left as it is. */
	public static String getHmtlDecoratedText(String text) {
		// Null passes through; the check ignores leading white space and case, so " <HTML>" is not
		// wrapped again.
		if (text == null || text.trim().toLowerCase().startsWith("<html")) {
			return text;
		}
		// "<b>x</b>" becomes "<html><head><style
		// type=\"text/css\">...</style></head><body><b>x</b></body></html>".
		return "<html><head><style type=\"text/css\">" + STYLE_SHEET + "</style></head><body>" + text + "</body></html>";
	}

	@Override
	protected IInformationControl doCreateInformationControl(Shell parent) {
		if (BrowserInformationControl.isAvailable(parent)) {
			BrowserInformationControl control = new BrowserInformationControl(parent, "org.eclipse.dltk.ui.documentationFont", true);
			// A LinkHandler receives the control it serves before it starts listening to that
			// control's links.
			if (fLocationListener instanceof X3DocumentationHover.LinkHandler) {
				((X3DocumentationHover.LinkHandler) fLocationListener).setBrowserInformationControl(control);
			}
			if (fLocationListener != null) {
				control.addLocationListener(fLocationListener);
			}
			return control;
		}
		// Without a browser widget a resizable plain text control is made, and the location
		// listener is not attached.
		return new DefaultInformationControl(parent, true);
	}
}
