package com.zenvonor.x3.xdt.dltk.internal.ui.text.completion;

import com.zenvonor.x3.xdt.dltk.internal.core.codeassist.AssistHelper;
import com.zenvonor.x3.xdt.dltk.internal.ui.X3UI;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.dltk.core.IScriptProject;
import org.eclipse.dltk.core.ISourceModule;
import org.eclipse.dltk.ui.text.completion.ScriptTypeCompletionProposal;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ContextInformation;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension4;
import org.eclipse.jface.text.contentassist.IContextInformation;

/**
 * This proposal inserts a method's name into the source code.
 * 
 */
public class X3OverrideCompletionProposal extends ScriptTypeCompletionProposal
		implements ICompletionProposalExtension4 {
	/** The method's name */
   private final String methodName;
	/** The method's parameter types */
   private final String[] paramTypes;

	/**
	 * Creates a new Override completion proposal.
	 * 
	 * @param context
	 *            the project
	 * @param cu
	 *            the source module
	 * @param methodName
	 *            the method name
	 * @param paramTypes
	 *            the parameter types
	 * @param start
	 *            the start position
	 * @param length
	 *            the length
	 * @param displayName
	 *            the display name
	 * @param completionProposal
	 *            the completion proposal
	 */
   public X3OverrideCompletionProposal(IScriptProject context, ISourceModule cu,
			String methodName, String[] paramTypes, int start, int length,
			String displayName, String completionProposal) {
		// The checks run after super, so a null cu has already been passed to the superclass
		// before it is rejected.
		super(completionProposal, cu, start, length, null, displayName, 0);
		Assert.isNotNull(context);
		Assert.isNotNull(methodName);
		Assert.isNotNull(paramTypes);
		Assert.isNotNull(cu);

		this.methodName = methodName;
		this.paramTypes = paramTypes;

		setReplacementString(completionProposal);
	}

	/**
	 * Returns the method's name.
	 * 
	 * @return the method's name
	 */
	public CharSequence getPrefixCompletionText(IDocument document, int completionOffset) {
			return methodName;
	}

	protected boolean updateReplacementString(IDocument document, char trigger,	int offset) throws CoreException, BadLocationException {
		
		// The work is done on a copy of the document, so the editor document is never changed
		// here.
		IDocument scanner = new Document(document.get());

		//scans backwards to the start of the actual command 
		int pos= offset - 1;
		// Walks back over identifier characters. For example, offset 7 in "abc foo" stops pos at
		// 3, giving a length of 3.
		while (pos >= 0 && Character.isJavaIdentifierPart(scanner.getChar(pos)))
			pos--;
		
		int length = offset - pos - 1;
		// The edit only affects the copy; the method always reports true.
		scanner.replace(pos + 1, length, " ");
			
		return true;
	}

	/*
	 * @see ICompletionProposalExtension4#isAutoInsertable()
	 */
	public boolean isAutoInsertable() {
		// Never inserted automatically, even when it is the only proposal.
		return false;
	}
	
	/*
	 * @see ICompletionProposalExtension#getContextInformation()
	 */
	public IContextInformation getContextInformation() {
		return new ContextInformation(getDisplayString(), getDisplayString());
	}

	/**
	 * This proposal's ability to insert the completion into the editor is controlled by this
	 * @return whether the completion is inserted
	 */
	protected boolean insertCompletion() {
		IPreferenceStore preference = X3UI.getDefault().getPreferenceStore();
		// Assumes the plugin preference store is non-null, unlike X3CompletionHelper.
		return preference.getBoolean("content_assist_insert_completion");
	}
	
	 /**
	 * The purpose of this function is to filter the list of proposals.
	 * When this method returns <code>true</code>, the proposal is displayed in the proposal list.
	 * Otherwise, it isn't.
	 */
	protected boolean isValidPrefix(String prefix) {
		String word = getReplacementString();
		
		// in script doc, strip off the {@link or {@value prefix
		if (isInScriptdoc()) {
			int idx = word.indexOf("{@link ");
			if (idx == 0) {
				word = word.substring(7);
			} else {
				idx = word.indexOf("{@value ");
				if (idx == 0) {
					word = word.substring(8);
				}
			}
		}
		// A leading space is added so the context parser sees a separator before the prefix; the
		// offset is one past the end of the prefix.
		AssistHelper.PositionContext positionContext = AssistHelper.getPositionContext(fSourceModule, " " + prefix, prefix.length()+1);
		// The match uses methodName, not the stripped word, and ignores case.
		return X3CompletionHelper.isValidProposal(methodName, positionContext.getCompletionPart(), true);
	}
}
