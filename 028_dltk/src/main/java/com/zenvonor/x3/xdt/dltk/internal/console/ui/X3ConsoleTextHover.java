/*
 * Hover for the X3 console that adds to the documentation hover. When the base hover finds
 * nothing, the hovered text is looked up in the bound project's metadata, first as a global
 * variable and otherwise as a keyword. Any text found is wrapped as decorated HTML. The
 * constructor sets the metadata manager from the project before storing the project for these
 * lookups.
 */
package com.zenvonor.x3.xdt.dltk.internal.console.ui;

import com.zenvonor.x3.xdt.common.core.agent.client.XdtObjectInfo;
import com.zenvonor.x3.xdt.common.core.metadata.X3MetaManager;
import com.zenvonor.x3.xdt.common.core.metadata.X3ObjectType;
import com.zenvonor.x3.xdt.dltk.ui.X3TextHoverHelper;
import com.zenvonor.x3.xdt.dltk.ui.text.hover.X3DocumentationHover;
import com.zenvonor.x3.xdt.dltk.ui.text.hover.X3PresenterControlCreator;
import com.zenvonor.x3.xdt.internal.common.core.X3CommonCore;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;

public class X3ConsoleTextHover extends X3DocumentationHover {

	private IProject project;

	public X3ConsoleTextHover(IProject project) {
		super();
		setX3MetaManager(project);
		this.project = project;
	}

	/**
	 * On ajoute l'aide sur les variables globales et les mots clés à X3DocumentationHover
	 * 
	 * @see com.zenvonor.x3.xdt.dltk.ui.text.hover.X3DocumentationHover#getHoverInfo(org.eclipse.jface.text.ITextViewer,
	 *      org.eclipse.jface.text.IRegion)
	 **/
	@Override
	public String getHoverInfo(ITextViewer textViewer, IRegion hoverRegion) {

		String hoverText = super.getHoverInfo(textViewer, hoverRegion);

		// The console lookup runs only when the base hover returned null.
		if (hoverText == null) {
			hoverText = this.getConsoleObjectTooltipText(textViewer, hoverRegion);
		}

		return hoverText;
	}

	private String getConsoleObjectTooltipText(ITextViewer textViewer, IRegion hoverRegion) {

		// A null region gives no tooltip.
		if (hoverRegion == null) {
			return null;
		}

		String tooltipText = null;

		try {
			// An empty region gives no tooltip.
			if (hoverRegion.getLength() > 0) {
				String hoverText = textViewer.getDocument().get(hoverRegion.getOffset(), hoverRegion.getLength());
				final X3MetaManager metaManager = X3CommonCore.getMetadataManager(this.project);
				// Metadata lookups use the upper-cased text; the keyword lookup further down
				// receives the original text.
				final String upperText = hoverText.toUpperCase();
				if (metaManager.isGlobalVar(upperText)) {
					// Fetches global object info for the name, then picks the entry matching it;
					// an empty or null array leaves the tooltip null.
					final XdtObjectInfo[] tab = metaManager.getObjectsInfo(X3ObjectType.GLOBAL, "", upperText);
					if (tab != null && tab.length > 0) {
						final XdtObjectInfo itemTab = XdtObjectInfo.getSearchItem(tab, upperText);
						tooltipText = itemTab.getHtmlProposalInfo();
					}
				} else {
					tooltipText = X3TextHoverHelper.getKeywordInfo(this.project, hoverText);
				}
			}
		} catch (final BadLocationException e) {
			// ignore
		}

		// Null means no hover; found text is passed through the HTML decorator.
		if (tooltipText == null) {
			return null;
		}
		return X3PresenterControlCreator.getHmtlDecoratedText(tooltipText);
	}
}
