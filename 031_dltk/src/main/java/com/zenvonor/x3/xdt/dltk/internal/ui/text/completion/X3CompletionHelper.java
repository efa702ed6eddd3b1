package com.zenvonor.x3.xdt.dltk.internal.ui.text.completion;

import com.zenvonor.x3.xdt.dltk.internal.ui.X3UI;

import org.eclipse.dltk.core.CompletionProposal;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Utility class used to enhance the completion proposal experience.
 * 
 */
public class X3CompletionHelper {

	/**
	 * In content assist the match ignores case, otherwise it is case-sensitive. Returns true when
	 * the text occurs anywhere in the completion, for example "ab" in "xab" at position 1, unless
	 * containing proposals are hidden, in which case only a match at position 0 passes.
	 */
	public static boolean isValidProposal(String completion, String text, boolean isContentAssist) {
		int 	prefixPosition = -1;
		if (isContentAssist) {
			prefixPosition = completion.toLowerCase().indexOf(text.toLowerCase());
		}
		else {
			prefixPosition = completion.indexOf(text);
		}
		
		// proposals that only contain the text (not starting with it) may be hidden
		if (getHideContainingProposals() && (prefixPosition>0)) {
			return false;
		}
		
		if (prefixPosition != -1)
			return true;
		return false;
	}

   public static boolean isValidProposal(CompletionProposal methodProposal,
         int exactNameMatch) {
	   // With the filter on, a proposal whose relevance differs from exactNameMatch is rejected; with it
	   // off, every proposal passes.
	   if (getHideContainingProposals() && (methodProposal.getRelevance()!=exactNameMatch)) {
			return false;
		}
	   return true;
}

   private static boolean getHideContainingProposals() {
   	IPreferenceStore store = X3UI.getDefault().getPreferenceStore();
		// A missing preference store counts as filter off.
		return (store == null) ? false : store.getBoolean("x3_filter_containing_proposals");
	}

}
