package org.eclipse.dltk.internal.ui.text.hover;

import java.io.IOException;
import java.io.Reader;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.dltk.core.IMember;
import org.eclipse.dltk.core.IModelElement;
import org.eclipse.dltk.core.ISourceModule;
import org.eclipse.dltk.core.ModelException;
import org.eclipse.dltk.internal.ui.editor.EditorUtility;
import org.eclipse.dltk.internal.ui.text.HTMLPrinter;
import org.eclipse.dltk.ui.documentation.IScriptDocumentationProvider;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DefaultInformationControl;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextHoverExtension;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.editors.text.EditorsUI;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class DocumentationHover implements org.eclipse.dltk.ui.text.hover.IScriptEditorTextHover, ITextHoverExtension {
	/** Extension point of the documentation providers: nature and class attributes. */
	public static final String PROVIDERS_EXTPOINT = "org.eclipse.dltk.ui.scriptDocumentationProviders";

	private IEditorPart editor;

	public void setEditor(IEditorPart editorPart) {
		this.editor = editorPart;
	}

	protected IEditorPart getEditor() {
		return editor;
	}

	/**
	 * The store is ignored in this stub, and nothing in this class reads preferences. The DLTK
	 * hover of this name keeps the store it is given.
	 */
	public void setPreferenceStore(org.eclipse.jface.preference.IPreferenceStore store) {
	}

	/** The control that shows the hover's page (its HTML as styled text). */
	public IInformationControlCreator getHoverControlCreator() {
		return parent -> new DefaultInformationControl(parent, EditorsUI.getTooltipAffordanceString());
	}

	protected ISourceModule getEditorInputModelElement() {
		IModelElement element = EditorUtility.getEditorInputModelElement(editor, false);
		return element instanceof ISourceModule ? (ISourceModule) element : null;
	}

	protected String getStyleSheet() {
		return "body { font-family: sans-serif; font-size: 9pt; margin: 2px; }";
	}

	/** The word under the offset. */
	public IRegion getHoverRegion(ITextViewer textViewer, int offset) {
		IDocument document = textViewer.getDocument();
		try {
			int start = offset;
			while (start > 0 && Character.isJavaIdentifierPart(document.getChar(start - 1))) {
				start--;
			}
			int end = offset;
			while (end < document.getLength() && Character.isJavaIdentifierPart(document.getChar(end))) {
				end++;
			}
			return new Region(start, end - start);
		} catch (BadLocationException e) {
			return new Region(offset, 0);
		}
	}

	/** The documentation of the elements that the region selects in the editor's module. */
	public String getHoverInfo(ITextViewer textViewer, IRegion hoverRegion) {
		ISourceModule module = getEditorInputModelElement();
		if (module == null || hoverRegion == null) {
			return null;
		}
		try {
			IModelElement[] elements = module.codeSelect(hoverRegion.getOffset(), hoverRegion.getLength());
			if (elements == null || elements.length == 0 || module.getScriptProject().getLanguageToolkit() == null) {
				return null;
			}
			return getHoverInfo(module.getScriptProject().getLanguageToolkit().getNatureId(), elements);
		} catch (ModelException e) {
			return null;
		}
	}

	/** The documentation that the providers of the nature give for the elements, as a page. */
	protected String getHoverInfo(String nature, IModelElement[] elements) {
		StringBuffer buffer = new StringBuffer();
		for (IModelElement element : elements) {
			if (!(element instanceof IMember)) {
				continue;
			}
			for (IScriptDocumentationProvider provider : providers(nature)) {
				String text = read(provider.getInfo((IMember) element, true, true));
				if (text != null) {
					HTMLPrinter.addParagraph(buffer, text);
					break;
				}
			}
		}
		if (buffer.length() == 0) {
			return null;
		}
		HTMLPrinter.insertPageProlog(buffer, 0, getStyleSheet());
		HTMLPrinter.addPageEpilog(buffer);
		return buffer.toString();
	}

	private static java.util.List<IScriptDocumentationProvider> providers(String nature) {
		java.util.List<IScriptDocumentationProvider> providers = new java.util.ArrayList<IScriptDocumentationProvider>();
		IExtensionRegistry registry = RegistryFactory.getRegistry();
		if (registry == null) {
			return providers;
		}
		for (IConfigurationElement element : registry.getConfigurationElementsFor(PROVIDERS_EXTPOINT)) {
			if (nature == null || nature.equals(element.getAttribute("nature"))) {
				try {
					providers.add((IScriptDocumentationProvider) element.createExecutableExtension("class"));
				} catch (CoreException e) {
					// a provider that cannot be made gives nothing
				}
			}
		}
		return providers;
	}

	private static String read(Reader reader) {
		if (reader == null) {
			return null;
		}
		try (Reader r = reader) {
			StringBuilder b = new StringBuilder();
			int c;
			while ((c = r.read()) != -1) {
				b.append((char) c);
			}
			return b.toString();
		} catch (IOException e) {
			return null;
		}
	}
}
