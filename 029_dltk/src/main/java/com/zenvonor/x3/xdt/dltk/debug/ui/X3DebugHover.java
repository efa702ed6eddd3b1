/*
 * Shows debugger values in X3 editor hovers while a script stack frame is selected. getHoverInfo
 * takes the expression text at the hover offset, asks the DBGp session for that property at the
 * frame's stack level, and returns the formatted result wrapped as HTML. setEditor must run before
 * hovering, because evaluation is skipped while no editor is stored. The hover and presenter
 * control creators are built on first request and cached. The hover creator wraps the presenter
 * creator.
 */
package com.zenvonor.x3.xdt.dltk.debug.ui;

import com.zenvonor.x3.xdt.dltk.internal.core.codeassist.AssistHelper;
import com.zenvonor.x3.xdt.dltk.internal.debug.ui.X3DebugModelPresentation;
import com.zenvonor.x3.xdt.dltk.ui.text.hover.X3HoverControlCreator;
import com.zenvonor.x3.xdt.dltk.ui.text.hover.X3PresenterControlCreator;

import org.eclipse.debug.core.DebugException;
import org.eclipse.dltk.core.ICodeAssist;
import org.eclipse.dltk.core.IField;
import org.eclipse.dltk.core.IModelElement;
import org.eclipse.dltk.dbgp.IDbgpProperty;
import org.eclipse.dltk.dbgp.commands.IDbgpPropertyCommands;
import org.eclipse.dltk.debug.core.model.IScriptStackFrame;
import org.eclipse.dltk.debug.ui.ScriptDebugModelPresentation;
import org.eclipse.dltk.internal.debug.core.model.ScriptValue;
import org.eclipse.dltk.internal.debug.ui.ScriptDebugHover;
import org.eclipse.dltk.ui.DLTKUIPlugin;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;

public class X3DebugHover extends ScriptDebugHover {
	private IInformationControlCreator fPresenterControlCreator;
	private IInformationControlCreator fHoverControlCreator;
	/**
	 * Kept here as well as in the superclass because the internal hover methods test it to decide
	 * whether to evaluate at all.
	 */
	private IEditorPart editor; 
	
	public X3DebugHover() {
	}

	@Override
	public void setEditor(IEditorPart editor) {
		super.setEditor(editor);
		this.editor = editor;
	}

	@Override
	protected ScriptDebugModelPresentation getModelPresentation() {
		// Each call builds a new X3-specific presentation, which formats the values shown in the
		// hover.
		return new X3DebugModelPresentation();
	}
	
	@Override
	public void setPreferenceStore(IPreferenceStore store) {
		// preference store is not used
	}
	
	@Override
	protected String getFieldProperty(IField field) {
		return super.getFieldProperty(field);
	}

	@Override
	public String getHoverInfo(ITextViewer textViewer, IRegion hoverRegion) {
		String tooltipText =  internalGetHoverInfo(textViewer, hoverRegion );
		// internalGetHoverInfo returns null when there is no frame, no editor, an empty property
		// type or an error, so the decorator receives null in those cases.
		return X3PresenterControlCreator.getHmtlDecoratedText(tooltipText);
	}

	private String internalGetHoverInfo_old(ITextViewer textViewer, org.eclipse.jface.text.IRegion hoverRegion) {
		IScriptStackFrame frame = getFrame();
		if (frame != null && this.editor != null) {
			IEditorInput input = editor.getEditorInput();
			Object module = DLTKUIPlugin
					.getDefault().getWorkingCopyManager()
					.getWorkingCopy(input);
			if (module instanceof ICodeAssist) {
				ICodeAssist assist = (ICodeAssist) module;
				
				IModelElement[] resolve = null; 
				try {
					// codeSelect resolves the model elements under the hovered region. Only IField
					// results are evaluated below, and the first one that evaluates returns.
					resolve = assist.codeSelect(hoverRegion.getOffset(), hoverRegion.getLength());
					IDbgpPropertyCommands propCmds = frame.getScriptThread().getDbgpSession().getCoreCommands(); 

					for (int i = 0; i < resolve.length; i++) {
						IModelElement scriptElement = resolve[i];
						if (scriptElement instanceof IField) {
							IField field = (IField) scriptElement;
							String snippet = getFieldProperty(field);	
							
							try { // evaluate the field through the debugger
								IDbgpProperty property = propCmds.getProperty(snippet, frame.getLevel());
								return getResultText(snippet, ScriptValue.createValue(frame, property));
							} catch(DebugException e) {
								;
							}
						}
					}
				}
				catch (Exception e) {
					return null;
				}
			}
		}
		return null;
	}
	
	
	private String internalGetHoverInfo(ITextViewer textViewer, IRegion hoverRegion) {
		IScriptStackFrame frame = getFrame();
		String textHover ="";
		if (frame != null && this.editor != null) {
			try {
				// The whole document text is handed to AssistHelper, which finds the expression
				// around the hover offset.
				String content = textViewer.getDocument().get();
				AssistHelper.PositionContext context = AssistHelper.getUnknownObjectTextContext(content, hoverRegion.getOffset(), true);
				IDbgpPropertyCommands propCmds = frame.getScriptThread().getDbgpSession().getCoreCommands();
				// textHover is assigned before evaluation so that the catch block can name the
				// expression that failed.
				textHover = context.getCompletion();
				// frame.getLevel() makes the debugger evaluate the expression in the selected
				// frame's scope, not the top of the stack.
				IDbgpProperty property = propCmds.getProperty(textHover, frame.getLevel());
				String result = getResultText(textHover, ScriptValue.createValue(frame, property));
				// A property with an empty type is treated as unresolved, so no hover is shown. A
				// null type would throw and be handled by the catch below.
				if(property.getType().isEmpty()){
					result = null;
				}
				return result;
			} catch (Exception e) {
				// Any failure, including a missing DBGp session, is printed to standard output and
				// turns into no hover.
				System.out.println("Can't evaluate: " + textHover + "\nException:" + e.getMessage());
				return null;
			}
		}
		return null;
	}
	

	@Override
	public IInformationControlCreator getHoverControlCreator() {		
		// Built once and reused. Its presenter creator is the cached instance from
		// getInformationPresenterControlCreator.
		if (fHoverControlCreator == null)
			fHoverControlCreator= new X3HoverControlCreator(getInformationPresenterControlCreator(), null);		
		return fHoverControlCreator;		
	}
	

	@Override
	public IInformationControlCreator getInformationPresenterControlCreator() {
		if (fPresenterControlCreator == null)
			fPresenterControlCreator= new X3PresenterControlCreator(null);		
		return fPresenterControlCreator;
	}
}
