/*
 * Creates the completion computer for script code. Its collector keeps proposal kinds 1 and 3 to
 * 10. Kind 2 is ignored only when the x3_filter_internal_api preference is true. Template
 * proposals come from X3TemplateCompletionProcessor.
 */
package com.zenvonor.x3.xdt.dltk.internal.ui.text.completion;

import com.zenvonor.x3.xdt.dltk.internal.ui.X3UI;
import com.zenvonor.x3.xdt.dltk.internal.ui.templates.X3TemplateCompletionProcessor;

import org.eclipse.dltk.ui.text.completion.ScriptCompletionProposalCollector;
import org.eclipse.dltk.ui.text.completion.ScriptCompletionProposalComputer;
import org.eclipse.dltk.ui.text.completion.ScriptContentAssistInvocationContext;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.templates.TemplateCompletionProcessor;

public class X3TypeCompletionProposalComputer extends
		ScriptCompletionProposalComputer {
	  protected ScriptCompletionProposalCollector createCollector(
		      ScriptContentAssistInvocationContext context) {
		      ScriptCompletionProposalCollector scriptPropCollector = new X3CompletionProposalCollector(context.getSourceModule());
		      
		      // Proposal kinds of org.eclipse.dltk.core.CompletionProposal to keep
		      scriptPropCollector.setIgnored(1, false);
		      scriptPropCollector.setIgnored(3, false);
		      scriptPropCollector.setIgnored(4, false);
		      scriptPropCollector.setIgnored(6, false);
		      scriptPropCollector.setIgnored(10, false);
		      scriptPropCollector.setIgnored(5, false);
		      scriptPropCollector.setIgnored(9, false);
		      scriptPropCollector.setIgnored(8, false);
		      scriptPropCollector.setIgnored(7, false);
		      IPreferenceStore store = X3UI.getDefault().getPreferenceStore();
		      // The preference is read each time a collector is built, so each new collector picks
		      // up the current value. Kind 11 is not set here and keeps the collector's default.
		      scriptPropCollector.setIgnored(2, store.getBoolean("x3_filter_internal_api"));
		      
			  return scriptPropCollector;
		  }
		  
	  protected TemplateCompletionProcessor createTemplateProposalComputer(
	            ScriptContentAssistInvocationContext context) {
	        return new X3TemplateCompletionProcessor(context); 
	    }
}
