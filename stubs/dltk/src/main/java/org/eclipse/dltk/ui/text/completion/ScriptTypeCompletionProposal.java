package org.eclipse.dltk.ui.text.completion;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.dltk.core.ISourceModule;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class ScriptTypeCompletionProposal implements ICompletionProposal {
	protected final ISourceModule fSourceModule;
	private String replacementString;
	private final int replacementOffset;
	private final int replacementLength;
	private final Image image;
	private final String displayString;
	private final int relevance;
	private int cursor;

	public ScriptTypeCompletionProposal(String replacementString, ISourceModule sourceModule, int replacementOffset,
			int replacementLength, Image image, String displayString, int relevance) {
		this.replacementString = replacementString;
		this.fSourceModule = sourceModule;
		this.replacementOffset = replacementOffset;
		this.replacementLength = replacementLength;
		this.image = image;
		this.displayString = displayString;
		this.relevance = relevance;
	}

	public String getReplacementString() {
		return replacementString;
	}

	public void setReplacementString(String replacementString) {
		this.replacementString = replacementString;
	}

	public int getRelevance() {
		return relevance;
	}

	/** Whether the proposal stands in a documentation comment: script proposals never do. */
	protected boolean isInScriptdoc() {
		return false;
	}

	/** Whether the typed prefix matches the start of the replacement, case ignored. */
	protected boolean isValidPrefix(String prefix) {
		return replacementString.regionMatches(true, 0, prefix, 0, prefix.length());
	}

	protected boolean updateReplacementString(IDocument document, char trigger, int offset)
			throws CoreException, BadLocationException {
		return false;
	}

	protected boolean insertCompletion() {
		return true;
	}

	public void apply(IDocument document) {
		try {
			updateReplacementString(document, (char) 0, replacementOffset + replacementLength);
			int length = insertCompletion() ? replacementLength : 0;
			document.replace(replacementOffset, length, replacementString);
			cursor = replacementString.length();
		} catch (BadLocationException | CoreException e) {
			cursor = 0;
		}
	}

	public Point getSelection(IDocument document) {
		return new Point(replacementOffset + cursor, 0);
	}

	public String getAdditionalProposalInfo() {
		return null;
	}

	public String getDisplayString() {
		return displayString != null ? displayString : replacementString;
	}

	public Image getImage() {
		return image;
	}

	public IContextInformation getContextInformation() {
		return null;
	}
}
