package org.eclipse.dltk.internal.ui.text;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public interface IInformationControlExtension4 {
	void setStatusText(String statusFieldText);
}
