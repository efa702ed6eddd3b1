package com.zenvonor.x3.xdt.dltk.ui.text.hover;

import com.zenvonor.x3.xdt.common.core.metadata.X3MetaManager;
import com.zenvonor.x3.xdt.common.ui.X3Messages;
import com.zenvonor.x3.xdt.common.ui.editor.EditorHelper;
import com.zenvonor.x3.xdt.dltk.core.X3Plugin;
import com.zenvonor.x3.xdt.dltk.core.model.SourceKeyword;
import com.zenvonor.x3.xdt.internal.common.core.X3CommonCore;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

import org.eclipse.core.resources.IProject;
import org.eclipse.dltk.core.IModelElement;
import org.eclipse.dltk.core.ISourceModule;
import org.eclipse.dltk.internal.ui.editor.EditorUtility;
import org.eclipse.dltk.internal.ui.text.HTMLPrinter;
import org.eclipse.dltk.internal.ui.text.IInformationControlExtension4;
import org.eclipse.dltk.internal.ui.text.hover.DocumentationHover;
import org.eclipse.dltk.ui.DLTKUIPlugin;
import org.eclipse.jface.internal.text.html.BrowserInformationControl;
import org.eclipse.jface.text.AbstractReusableInformationControlCreator;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DefaultInformationControl;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.browser.LocationAdapter;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.editors.text.EditorsUI;

public class X3DocumentationHover extends DocumentationHover {

	private IInformationControlCreator fPresenterControlCreator;
	private IInformationControlCreator fHoverControlCreator;
	private X3MetaManager metaManager = null;
	
	public X3DocumentationHover() {

	}

	/**
	 * The X3-specific tooltip wins; the standard DLTK documentation is used only when it yields
	 * null.
	 */
	@Override
	public String getHoverInfo(ITextViewer textViewer, IRegion hoverRegion) {
		String hoverText = getSpecialObjectTooltipText(textViewer, hoverRegion);
		if (hoverText == null) {
			hoverText = super.getHoverInfo(textViewer, hoverRegion);
		}
		return hoverText;
	}

	/**
	 * Returns null when the hover is not attached to an editor.
	 */
	@Override
	protected ISourceModule getEditorInputModelElement() {
		// Without an editor there is no input to resolve, so the super call is skipped.
		if (getEditor() == null) {
			return null;
		}
		return super.getEditorInputModelElement();
	}

	/**
	 * Gets the hover control creator.
	 *
	 * @return the hover control creator
	 */
	public IInformationControlCreator getHoverControlCreator() {
		// Created once and then reused. It wraps the presenter creator so the enriched hover
		// shares its link handling, and each creator gets its own LinkHandler.
		if (fHoverControlCreator == null)
			fHoverControlCreator = new X3HoverControlCreator(getInformationPresenterControlCreator(),
					createLocationListener());
		return fHoverControlCreator;
	}

	/**
	 * Returns an information presenter control creator.
	 *
	 * @return the information presenter control creator
	 */
	public IInformationControlCreator getInformationPresenterControlCreator() {
		if (fPresenterControlCreator == null)
			fPresenterControlCreator = new X3PresenterControlCreator(createLocationListener());
		return fPresenterControlCreator;
	}

	/**
	 * Returns the info on the special objects of X3
	 * 
	 * @param textViewer
	 * @param hoverRegion
	 * @return tooltip text
	 */
	private String getSpecialObjectTooltipText(ITextViewer textViewer, IRegion hoverRegion) {
		// A null or empty region gives no special tooltip and falls back to the standard hover.
		if (hoverRegion == null)
			return null;
		String tooltipText = null;
		try {
			if (hoverRegion.getLength() > 0) {
				String hoverText = textViewer.getDocument().get(hoverRegion.getOffset(), hoverRegion.getLength());

				// The "mess" function refers to a local menu message
				if (hoverText.equals("mess"))
					tooltipText = getLocalMenuTooltip(textViewer, hoverRegion);

			}
		} catch (BadLocationException e) {
			// ignored: no special tooltip
		}
		if (tooltipText == null)
			return null;
		
		// The plain tooltip text is wrapped in a full HTML page with the hover style sheet, so it
		// renders like the standard hover output.
		StringBuffer buffer = new StringBuffer();
		HTMLPrinter.insertPageProlog(buffer, 0, getStyleSheet());
		HTMLPrinter.addParagraph(buffer, tooltipText);
		HTMLPrinter.addPageEpilog(buffer);
		return buffer.toString();
	}

	/**
	 * Returns tooltip text for local menus
	 * 
	 * @param textViewer
	 * @param hoverRegion
	 * @return tooltip text
	 */
	private String getLocalMenuTooltip(ITextViewer textViewer, IRegion hoverRegion) {
		String tooltipText = null;
		String[] param = getMessageExpression(textViewer, hoverRegion);
		// At least two parameters are needed. Exactly two use the two-argument pattern, and three
		// or more use the three-argument one.
		if (param != null && param.length > 1) {
			String expression = (param.length == 2) ? NLS.bind(X3Messages.MESS_EXPRESSION_2, param)
					: NLS.bind(X3Messages.MESS_EXPRESSION_3, param);
			tooltipText = getLocalMenuTextInfo(expression);
			// The chapter lookup is a fallback only when the first argument is not all digits and
			// the second (and a third, if given) is. For example, mess(txt,12,5) gives chapter 12,
			// number 5, and a missing third argument gives number 0.
			if (tooltipText == null && !isNumber(param[0], 0) && isNumber(param[1], 0)
					&& (param.length < 3 || isNumber(param[2], 0))) {
				int chapter = Integer.parseInt(param[1]);
				int number = (param.length < 3) ? 0 : Integer.parseInt(param[2]);
				tooltipText = getLocalMenuChapterInfo(chapter, number);
			}
		}
		// There is always some text, so hovering "mess" never falls through to the standard hover.
		if (tooltipText == null)
			tooltipText = X3Messages.MESS_NOT_FOUND_MSG;
		return tooltipText;
	}
	
	/**
     * Tests whether a string represents a number
     * @param value assessed string
     * @param beginIndex starting index
     * @return result of test
     */
    private boolean isNumber(String value, int beginIndex) {
        // An empty string, or a start index at or past the end, counts as not a number. Signs and
        // decimal points also make it false.
        if (beginIndex < value.length()) {
            int len = value.length();
            for (int i = beginIndex; i < len; i++) {
                if (!Character.isDigit(value.charAt(i)))
                    return false;
            }
            return true;
        } else
            return false;
    } 

	/**
	 * Returns the string array of the parameters of the local menu call 
	 * Ex: "dossier, 1, 2"
	 * 
	 * @param textViewer
	 * @param hoverRegion
	 * @return table of parameters
	 */
	private String[] getMessageExpression(ITextViewer textViewer, IRegion hoverRegion) {
		// Scans forward from the end of the hovered word, counting bracket depth, and stops at the
		// ')' that brings the depth back to zero. Without such a ')' it reads to the end of the
		// document. For example, "mess(dossier, 1, 2)" yields "(dossier, 1, 2" and then
		// ["dossier","1","2"].
		String message = null;
		int len = -1;
		int bracket = 0;
		try {
			IDocument document = textViewer.getDocument();
			int pos = hoverRegion.getOffset() + hoverRegion.getLength();
			int length = document.getLength();
			while (pos < length) {
				char c = document.getChar(pos);
				if (c == '(')
					bracket++;
				if (c == ')' && --bracket == 0)
						break;
				pos++;
			}
			len = pos - hoverRegion.getOffset() - hoverRegion.getLength();
			
			message = textViewer.getDocument().get(hoverRegion.getOffset() + hoverRegion.getLength(), len);
						
		} catch (Exception ex) {
		}
		// All brackets and spaces are stripped before splitting on commas, so the arguments of a
		// nested call become separate entries.
		message = message.replace("(", "");
		message = message.replace(")", "");
		message = message.replace(" ", "");
		
		return message.split(",");
	}

	/**
	 * Returns local menu and message TEXT information
	 * @param expression
	 * @return information on the message
	 */
	private String getLocalMenuTextInfo(String expression) {
		
		// With no metadata manager there is no text and the caller tries the chapter lookup
		// instead.
		X3MetaManager metaManager = getX3MetaManager();
		if (metaManager != null) {
			String message = metaManager.getLocalMenuInfo(expression);
			if (message != null && !message.trim().isEmpty())
				return X3Messages.MESSAGE + " : '<b>" + message + "</b>'";
		}
		return null;
	}

	/**
	 * Returns local menu and message criteria chapter information
	 * 
	 * @param chapter
	 * @param fileNumber
	 * @return information on the chapter
	 */
	private String getLocalMenuChapterInfo(int chapter, int fileNumber) {
		
		X3MetaManager metaManager = getX3MetaManager();
		if (metaManager != null) {
			String message = metaManager.getLocalMenuInfo(chapter, -1, fileNumber);
			if (message != null && !message.trim().isEmpty()) {
				// Backspace characters in the metadata text mark line breaks and become HTML
				// breaks.
				message = message.replace("\b", "<br>");
				return X3Messages.CHAPTER_MESSAGES +" " + message;
			}
		}
		
		return null;
	}

	/**
	 * Sets the X3 meta data as a function of the project
	 * @param project
	 */
	public void setX3MetaManager(IProject project) {
		// Setting the manager explicitly stops the lazy lookup from the editor's project.
		metaManager = X3CommonCore.getMetadataManager(project);		
	}
	
	private X3MetaManager getX3MetaManager() {
		// Resolved once from the editor input's project and cached. This path needs an editor to
		// be attached.
		if (metaManager == null)
			metaManager = X3CommonCore.getMetadataManager(EditorHelper.getProject(getEditor().getEditorInput()));
		return metaManager;
	}

	public static final class HoverControlCreator extends AbstractReusableInformationControlCreator {

		private final boolean additionalInfoAffordance;
		final IInformationControlCreator informationPresenterControlCreator;

		public HoverControlCreator(IInformationControlCreator informationPresenterControlCreator) {
			this(informationPresenterControlCreator, false);
		}

		public HoverControlCreator(IInformationControlCreator informationPresenterControlCreator,
				boolean additionalInfoAffordance) {
			this.informationPresenterControlCreator = informationPresenterControlCreator;
			this.additionalInfoAffordance = additionalInfoAffordance;
		}

		@Override
		public IInformationControl doCreateInformationControl(Shell parent) {

			String tooltipAffordanceString;
			if (additionalInfoAffordance)
				tooltipAffordanceString = DLTKUIPlugin.getAdditionalInfoAffordanceString();
			else
				tooltipAffordanceString = EditorsUI.getTooltipAffordanceString();

			// A browser control renders the HTML output. Otherwise it falls back to a plain-text
			// control.
			if (BrowserInformationControl.isAvailable(parent)) {
				String font = "org.eclipse.dltk.ui.documentationFont"; //$NON-NLS-1$
				return new BrowserInformationControl(parent, font, tooltipAffordanceString) {

					@Override
					public IInformationControlCreator getInformationPresenterControlCreator() {
						return informationPresenterControlCreator;
					}
				};
			} else {

				return new DefaultInformationControl(parent, tooltipAffordanceString);

			}
		}

		@Override
		public boolean canReuse(IInformationControl control) {
			if (!super.canReuse(control)) {
				return false;
			}

			// The status text is reset on every reuse so it matches this creator's affordance
			// setting.
			if (control instanceof IInformationControlExtension4) {
				String tooltipAffordanceString;
				if (additionalInfoAffordance)
					tooltipAffordanceString = DLTKUIPlugin.getAdditionalInfoAffordanceString();
				else
					tooltipAffordanceString = EditorsUI.getTooltipAffordanceString();
				((IInformationControlExtension4) control).setStatusText(tooltipAffordanceString);
			}

			return true;
		}

	}

	/**
	 * Creates the location listener that handles links clicked in the
	 * hover browser.
	 * 
	 * @return the location listener
	 */
	private LinkHandler createLocationListener() {
		return new LinkHandler();
	}

	/**
	 * Class used to process hyperlinks
	 */
	public class LinkHandler extends LocationAdapter {

		private LocationListener locationListener;
		private BrowserInformationControl control;

		public void setBrowserInformationControl(BrowserInformationControl control) {
			this.control = control;
		}

		/*
		 * @see
		 * org.eclipse.swt.browser.LocationAdapter#changing(org.eclipse.swt.browser
		 * .LocationEvent)
		 */
		@Override
		public void changing(LocationEvent event) {
			String loc = event.location;

			// about:blank must go through so the browser can show the HTML input it was given.
			if ("about:blank".equals(loc)) { //$NON-NLS-1$
				return;
			}

			// Every other navigation is cancelled and handled here instead of by the browser.
			event.doit = false;

			// The location is not a URL but HTML text content
			if (loc.startsWith("about:")) { //$NON-NLS-1$
				return;
			}

			URI uri;

			// A location that is not a valid URI is tried as an existing local file
			try {
				// A location that does not parse as a URI is tried as a local path and rewritten
				// into a file URI.
				uri = new URI(loc);
			} catch (URISyntaxException e) {
				File file = new File(loc);
				if (!file.exists()) {
					X3Plugin.logException(e);
					return;
				}
				
				uri = file.toURI();
				loc = uri.toASCIIString();
			}

			String scheme = uri.getScheme();
			if ("x3-doc".equals(scheme)) { //$NON-NLS-1$
				IModelElement element = EditorUtility.getActiveEditorModelInput();
				if (element != null) {
					element = element.getPrimaryElement();
				}

				// Links are ignored until setBrowserInformationControl has supplied the control.
				if (element instanceof ISourceModule && control != null) {
					// get the nature id of the project
					String nature = ((ISourceModule) element).getScriptProject().getLanguageToolkit().getNatureId();
					ISourceModule sourceModule = (ISourceModule) element.getPrimaryElement();
					
					// strip the path and the extension, load the hover info for the keyword
					// and set it as the input text.
					String keyword = uri.isOpaque() ? uri.getSchemeSpecificPart() : uri.getPath();
					int pos = keyword.lastIndexOf("/");               //$NON-NLS-1$
					keyword = keyword.substring(pos + 1);
					pos = keyword.lastIndexOf(".");                  //$NON-NLS-1$
					pos = (pos == -1) ? 0 : pos;
					keyword = keyword.substring(0, pos);

					String content = getHoverInfo(nature, new IModelElement[] { new SourceKeyword(sourceModule, "x3-doc:" + keyword) });

					// When a delayed-input listener is registered, it is notified so the enriched
					// hover can swap its content. Otherwise the input is set directly.
					if (control.hasDelayedInputChangeListener()) {
						control.notifyDelayedInputChange(content);
					} else {
						control.setInput(content);
					}

				}
			}

		}

	}

}
