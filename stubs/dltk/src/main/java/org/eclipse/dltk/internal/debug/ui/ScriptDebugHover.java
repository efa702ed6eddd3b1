package org.eclipse.dltk.internal.debug.ui;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.dltk.core.IField;
import org.eclipse.dltk.debug.core.model.IScriptStackFrame;
import org.eclipse.dltk.debug.core.model.IScriptValue;
import org.eclipse.dltk.debug.ui.AbstractDebugUILanguageToolkit;
import org.eclipse.dltk.debug.ui.DLTKDebugUILanguageManager;
import org.eclipse.dltk.debug.ui.ScriptDebugModelPresentation;
import org.eclipse.dltk.internal.ui.editor.ScriptEditor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.ui.IEditorPart;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public abstract class ScriptDebugHover implements org.eclipse.dltk.ui.text.hover.IScriptEditorTextHover,
		org.eclipse.jface.text.ITextHoverExtension, org.eclipse.jface.text.ITextHoverExtension2 {
	private IEditorPart editor;

	public void setEditor(IEditorPart editorPart) {
		this.editor = editorPart;
	}

	protected IEditorPart getEditor() {
		return editor;
	}

	public void setPreferenceStore(IPreferenceStore store) {
	}

	protected abstract ScriptDebugModelPresentation getModelPresentation();

	/**
	 * The stack frame selected in the debug view, or null; in a script editor, only a frame of the
	 * debug model of the editor's language (its debug UI toolkit tells which).
	 */
	protected IScriptStackFrame getFrame() {
		Object context = DebugUITools.getDebugContext();
		if (!(context instanceof IScriptStackFrame)) {
			return null;
		}
		IScriptStackFrame frame = (IScriptStackFrame) context;
		if (editor instanceof ScriptEditor && ((ScriptEditor) editor).getLanguageToolkit() != null) {
			AbstractDebugUILanguageToolkit toolkit = DLTKDebugUILanguageManager
					.getLanguageToolkit(((ScriptEditor) editor).getLanguageToolkit().getNatureId());
			if (toolkit == null || !toolkit.getDebugModelId().equals(frame.getModelIdentifier())) {
				return null;
			}
		}
		return frame;
	}

	/** The expression the debugger evaluates for the field. */
	protected String getFieldProperty(IField field) {
		return field.getElementName();
	}

	/** "expression = value", the value as its type shows it. */
	protected String getResultText(String snippet, IScriptValue value) throws DebugException {
		return snippet + " = " + value.getValueString();
	}

	public IRegion getHoverRegion(ITextViewer textViewer, int offset) {
		return org.eclipse.jface.text.Region.class.cast(wordAt(textViewer, offset));
	}

	private static IRegion wordAt(ITextViewer viewer, int offset) {
		org.eclipse.jface.text.IDocument document = viewer.getDocument();
		try {
			int start = offset;
			while (start > 0 && Character.isJavaIdentifierPart(document.getChar(start - 1))) {
				start--;
			}
			int end = offset;
			while (end < document.getLength() && Character.isJavaIdentifierPart(document.getChar(end))) {
				end++;
			}
			return new org.eclipse.jface.text.Region(start, end - start);
		} catch (org.eclipse.jface.text.BadLocationException e) {
			return new org.eclipse.jface.text.Region(offset, 0);
		}
	}

	public Object getHoverInfo2(ITextViewer textViewer, IRegion hoverRegion) {
		return getHoverInfo(textViewer, hoverRegion);
	}

	public IInformationControlCreator getHoverControlCreator() {
		return null;
	}

	public IInformationControlCreator getInformationPresenterControlCreator() {
		return null;
	}
}
