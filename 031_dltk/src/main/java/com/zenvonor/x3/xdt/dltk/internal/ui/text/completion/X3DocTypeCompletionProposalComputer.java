/*
 * Computes content-assist proposals inside documentation comments. The collector it creates drops
 * the core proposal kinds 1 to 11 except kind 7, and templates come from the doc template
 * processor. computeCompletionProposals appends keyword proposals, built from the doc scanner's
 * keyword list, to the superclass result. Each keyword proposal replaces the word before the caret
 * with a keyword that starts with that word.
 */
package com.zenvonor.x3.xdt.dltk.internal.ui.text.completion;

import com.zenvonor.x3.xdt.dltk.internal.ui.templates.X3DocTemplateCompletionProcessor;
import com.zenvonor.x3.xdt.dltk.ui.doc.X3DocScanner;
import com.zenvonor.x3.xdt.dltk.ui.doc.X3TextScanHelper;
import com.zenvonor.x3.xdt.dltk.ui.doc.X3WordRegion;
import com.zenvonor.x3.xdt.internal.common.ui.X3PluginImages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.dltk.ui.text.completion.ContentAssistInvocationContext;
import org.eclipse.dltk.ui.text.completion.ScriptCompletionProposalCollector;
import org.eclipse.dltk.ui.text.completion.ScriptCompletionProposalComputer;
import org.eclipse.dltk.ui.text.completion.ScriptContentAssistInvocationContext;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.templates.TemplateCompletionProcessor;

public class X3DocTypeCompletionProposalComputer extends
		ScriptCompletionProposalComputer {

	  protected ScriptCompletionProposalCollector createCollector(
		      ScriptContentAssistInvocationContext context) {
		      ScriptCompletionProposalCollector scriptPropCollector = new X3DocCompletionProposalCollector(context.getSourceModule());
		      
		      //Immediately ignoring some of the propositions (kinds of org.eclipse.dltk.core.CompletionProposal)
		      scriptPropCollector.setIgnored(1, true);
		      scriptPropCollector.setIgnored(11, true);
		      scriptPropCollector.setIgnored(3, true);
		      scriptPropCollector.setIgnored(4, true);
		      scriptPropCollector.setIgnored(6, true);
		      scriptPropCollector.setIgnored(10, true);
		      scriptPropCollector.setIgnored(5, true);
		      scriptPropCollector.setIgnored(9, true);
		      scriptPropCollector.setIgnored(8, true);
		      // Kind 7 is the only kind among 1 to 11 left unignored, so it is the only one of
		      // these kinds that reaches this collector from the core engine.
		      scriptPropCollector.setIgnored(7, false);
		      scriptPropCollector.setIgnored(2, true);
		      
			  return scriptPropCollector;
		  }

	  protected TemplateCompletionProcessor createTemplateProposalComputer(
	            ScriptContentAssistInvocationContext context) {
	        return new X3DocTemplateCompletionProcessor(context); 
	    }
	    
	    @Override
	    public List computeCompletionProposals(ContentAssistInvocationContext context, IProgressMonitor monitor) {
	        List proposals= super.computeCompletionProposals(context, monitor);
	        List tagProposals= computeTagCompletionProposals(context, monitor);
	        
			// Keyword proposals end up after the superclass proposals in the returned list.
			if (tagProposals != null) {
				proposals.addAll(tagProposals);
			}
	        
	        return proposals;
	    }

		private List computeTagCompletionProposals(ContentAssistInvocationContext context, IProgressMonitor monitor) {
			
			// On the BadLocationException path this list is returned as is, so no keyword
			// proposals are added.
			List proposals = new ArrayList();
			
			String[] proposalText = X3DocScanner.fgKeywords;
			
	        try {
				ITextViewer viewer = context.getViewer();
				int offset= context.getInvocationOffset();
				X3WordRegion region = X3TextScanHelper.getInstance().getWordAtOffset(viewer.getDocument(), offset, true);
				
				// throws BadLocationException when the word starts the document
				viewer.getDocument().getChar(region.getOffset() - 1);
				String keyw = region.getWord();
				// Example: prefix "re" with the caret at offset 40 gives a replacement starting at
				// 38 of length 2, so a matching keyword overwrites the prefix and the caret lands
				// at the keyword's end.
				int keyw_size = keyw.length();
				
				for (int j=0; j<proposalText.length; j++){
					// Matching is case-sensitive, and an empty prefix matches every keyword, so
					// all keywords are offered when no word is typed.
					if (proposalText[j].startsWith(keyw) || keyw.equals("")){
						CompletionProposal proposal = new CompletionProposal(proposalText[j],
				                   offset - keyw_size,
				                   keyw.length(),
				                   proposalText[j].length(),
				                   X3PluginImages.get("com.zenvonor.x3.xdt.common.ui.x3doc.gif"),
				                   proposalText[j],
				                   null,
				                   null);
						proposals.add(proposal);
					}
				}


			} catch (BadLocationException e) {
				// Nothing ... proposals not shown
			}
	        
	        return proposals;
	    }
	}
