/*
 * Specializes the DLTK script completion processor for an editor, assistant and partition,
 * differing only in returning the X3 nature id from getNatureId.
 */
package com.zenvonor.x3.xdt.dltk.internal.ui.text.completion;

import org.eclipse.dltk.ui.text.completion.ScriptCompletionProcessor;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.ui.IEditorPart;

public class X3ScriptCompletionProcessor extends ScriptCompletionProcessor {

	public X3ScriptCompletionProcessor(IEditorPart editor,
			ContentAssistant assistant, String partition) {
		super(editor, assistant, partition);
	}
	
	protected String getNatureId() {
		return "com.zenvonor.x3.xdt.ui.x3nature";
	}
}
