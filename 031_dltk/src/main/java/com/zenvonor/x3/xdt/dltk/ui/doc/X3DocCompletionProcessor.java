/*
 * Content assist for X3 documentation comments built on the DLTK script completion processor: the
 * constructor passes editor, assistant and partition to the base class and makes typing '@' or '<'
 * open proposals automatically, while getNatureId supplies a fixed nature id.
 */
package com.zenvonor.x3.xdt.dltk.ui.doc;

import org.eclipse.dltk.ui.text.completion.ScriptCompletionProcessor;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.ui.IEditorPart;

/**
 * DLTK completions processor for javadoc and html comment completions
 * 
 *
 */
public class X3DocCompletionProcessor extends ScriptCompletionProcessor {

    private final char[] CONTEXT_ACTIVATION_CHARS = { '@', '<' };

    public X3DocCompletionProcessor(IEditorPart editor,
            ContentAssistant assistant, String partition) {
        super(editor, assistant, partition);
        setCompletionProposalAutoActivationCharacters(CONTEXT_ACTIVATION_CHARS);
    }

    @Override
    protected String getNatureId() {
        return "com.zenvonor.x3.xdt.ui.x3nature";
    }
}
