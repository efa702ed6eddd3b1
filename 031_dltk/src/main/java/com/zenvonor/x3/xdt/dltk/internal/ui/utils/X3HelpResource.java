/*
 * Help resource pairing a label with a link for the Eclipse help system; both values are fixed at
 * construction and returned unchanged by the getters.
 */
package com.zenvonor.x3.xdt.dltk.internal.ui.utils;

import org.eclipse.core.resources.IProject;
import org.eclipse.help.IHelpResource;

public class X3HelpResource implements IHelpResource {

	private final String label;
	private final String url;

	/**
	 * The keyword serves as the label shown to the user.
	 */
	public X3HelpResource(IProject project, String keyword, String url) {
		this.label = keyword;
		this.url = url;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.help.IHelpResource#getHref()
	 */
	@Override
	public String getHref() {
		return this.url;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.help.IHelpResource#getLabel()
	 */
	@Override
	public String getLabel() {
		return this.label;
	}
}
