package com.zenvonor.x3.xdt.dltk.ui.text.hover;

import org.eclipse.dltk.core.IModelElement;
import org.eclipse.jface.internal.text.html.BrowserInformationControlInput;

/**
 * The HTML of an X3 hover and the element it describes; the previous input keeps the back and
 * forward history of the hover.
 */
public class X3BrowserInformationControlInput extends BrowserInformationControlInput {
	private final IModelElement fElement;
	private final String fHtml;
	private final int fLeadingImageWidth;

	public X3BrowserInformationControlInput(X3BrowserInformationControlInput previous, IModelElement element,
			String html, int leadingImageWidth) {
		super(previous);
		fElement = element;
		fLeadingImageWidth = leadingImageWidth;
		fHtml = html;
	}

	public IModelElement getElement() {
		return fElement;
	}

	@Override
	public int getLeadingImageWidth() {
		return fLeadingImageWidth;
	}

	@Override
	public String getHtml() {
		return fHtml;
	}

	@Override
	public Object getInputElement() {
		// Without an element the HTML stands as the input element.
		return fElement == null ? fHtml : fElement;
	}

	@Override
	public String getInputName() {
		// An empty name when no element is given.
		return fElement == null ? "" : fElement.getElementName();
	}
}
