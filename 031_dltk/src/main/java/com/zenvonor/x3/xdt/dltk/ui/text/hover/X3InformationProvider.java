/*
 * Adapts an X3TypeHover to the JFace information-provider interfaces, so the information presenter
 * shows the same content as the editor hover. getSubject picks the word around the invocation
 * offset with X3WordFinder. That region is then passed to the hover's getHoverInfo or
 * getHoverInfo2. Each method returns null when it has nothing to work with.
 */
package com.zenvonor.x3.xdt.dltk.ui.text.hover;

import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.information.IInformationProvider;
import org.eclipse.jface.text.information.IInformationProviderExtension;
import org.eclipse.jface.text.information.IInformationProviderExtension2;
import org.eclipse.ui.IEditorPart;

/**
 * Hover information provider for a given editor.
 */
public class X3InformationProvider implements IInformationProvider, IInformationProviderExtension, IInformationProviderExtension2
{
	protected X3TypeHover fImplementation;

	/**
	 * Creates an information provider for the given editor.
	 * 
	 * @param editor
	 *            the editor on which to provide hover information
	 */
	public X3InformationProvider(IEditorPart editor)
	{
		// With a null editor no hover is created, and every information method below returns null.
		if (editor != null)
			fImplementation = new X3TypeHover(editor);
	}

	/*
	 * @see IInformationProvider#getSubject(ITextViewer, int)
	 */
	public IRegion getSubject(ITextViewer textViewer, int invocationOffset)
	{
		if (textViewer != null)
			return X3WordFinder.findWord(textViewer.getDocument(), invocationOffset);
		return null;
	}

	/*
	 * @see IInformationProvider#getInformation(ITextViewer, IRegion)
	 */
	@Deprecated
	public String getInformation(ITextViewer textViewer, IRegion subject)
	{
		if (fImplementation != null)
		{
			String s = fImplementation.getHoverInfo(textViewer, subject);
			// Blank or whitespace-only hover text is turned into null, so no empty information is
			// shown.
			if (s != null && s.trim().length() > 0)
				return s;
		}
		return null;
	}

	/*
	 * @see IInformationProviderExtension2#getInformation2(ITextViewer, IRegion)
	 */
	public Object getInformation2(ITextViewer textViewer, IRegion subject)
	{
		if (fImplementation == null)
			return null;

		// Returns the rich hover input object as is, for the presenter control created by
		// getInformationPresenterControlCreator.
		return fImplementation.getHoverInfo2(textViewer, subject);
	}

	/*
	 * @see IInformationProviderExtension#getInformationPresenterControlCreator()
	 */
	public IInformationControlCreator getInformationPresenterControlCreator()
	{
		if (fImplementation == null)
			return null;

		return fImplementation.getInformationPresenterControlCreator();
	}

}
