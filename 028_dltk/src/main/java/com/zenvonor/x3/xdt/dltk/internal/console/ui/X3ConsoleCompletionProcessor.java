/*
 * Supplies content assist for the X3 console. It asks the interpreter shell for completions of the
 * current command line at the cursor. Each completion becomes a JFace proposal with an icon chosen
 * from the completion's type code and a string sort key. The list is then sorted by that key.
 * Completion never activates automatically, no context information is computed, and a single
 * Validator is created on first request and reused.
 */
package com.zenvonor.x3.xdt.dltk.internal.console.ui;

import com.zenvonor.x3.xdt.common.core.metadata.X3ObjectType;
import com.zenvonor.x3.xdt.internal.common.ui.X3PluginImages;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.eclipse.dltk.console.IScriptConsoleShell;
import org.eclipse.dltk.console.ScriptConsoleCompletionProposal;
import org.eclipse.dltk.console.ui.IScriptConsoleViewer;
import org.eclipse.dltk.console.ui.ScriptConsoleCompletionProcessor;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationPresenter;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.eclipse.swt.graphics.Image;

public class X3ConsoleCompletionProcessor extends ScriptConsoleCompletionProcessor {

	/**
	 * Context information stays valid while the offset is within a few
	 * characters of the install offset.
	 */
	protected static class Validator implements IContextInformationValidator,
			IContextInformationPresenter {
		/**
		 * Offset recorded by install; isContextInformationValid compares later offsets against it.
		 */
		protected int installOffset;

		public boolean isContextInformationValid(int offset) {
			// Valid while the distance is under 5: installed at 100, offsets 96 through 104 pass
			// and 105 fails.
			if (Math.abs(installOffset - offset) < 5) {
				return true;
			}
			return false;
		}

		public void install(IContextInformation info, ITextViewer viewer,
				int offset) {
			installOffset = offset;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * org.eclipse.jface.text.contentassist.IContextInformationPresenter#
		 * updatePresentation(int,
		 * org.eclipse.jface.text.TextPresentation)
		 */
		public boolean updatePresentation(int documentPosition,
				TextPresentation presentation) {
			// Returning false means the presentation is never changed.
			return false;
		}
	}

	/**
	 * Keeps the display text as is and picks an icon from the completion's type code: counters,
	 * system and global variables get their own image, and every other type gets the statement
	 * image.
	 */
	protected IProposalDecorator x3Decorator = new IProposalDecorator() {
		public String formatProposal(ScriptConsoleCompletionProposal c) {
			return c.getDisplay();
		}

		public Image getImage(ScriptConsoleCompletionProposal c) {
			final X3ObjectType type = X3ObjectType.getFromCode(c.getType());
			switch (type) {
			case COUNTER:
				return X3PluginImages.get("com.zenvonor.x3.xdt.common.ui.counters.gif"); //$NON-NLS-1$

			case SYSTEM:
				return X3PluginImages.get("com.zenvonor.x3.xdt.common.ui.systemvars.gif"); //$NON-NLS-1$

			case GLOBAL:
				return X3PluginImages.get("com.zenvonor.x3.xdt.common.ui.globalvars.gif"); //$NON-NLS-1$

			default:
				return X3PluginImages.get("com.zenvonor.x3.xdt.common.ui.statement.gif"); //$NON-NLS-1$
			}
		}
	};

	/**
	 * Created lazily by getContextInformationValidator.
	 */
	private IContextInformationValidator validator;

	public X3ConsoleCompletionProcessor(IScriptConsoleShell interpreterShell) {
		super(interpreterShell);
	}

	/**
	 * Disables automatic activation of completion.
	 * 
	 * @see org.eclipse.jface.text.contentassist.IContentAssistProcessor#
	 *      getCompletionProposalAutoActivationCharacters()
	 **/
	public char[] getCompletionProposalAutoActivationCharacters() {
		// An empty array means no typed character triggers completion by itself.
		return new char[0];
	}

	@Override
	protected ICompletionProposal[] computeCompletionProposalsImpl(
			IScriptConsoleViewer viewer, int offset) {
		try {
			final String commandLine = viewer.getCommandLine();
			// Cursor position within the command line, e.g. offset 120 with the command line
			// starting at 110 gives 10.
			final int cursorPosition = offset - viewer.getCommandLineOffset();
			final List list = getInterpreterShell().getCompletions(commandLine,
					cursorPosition);
			final List proposals = createProposalsFromString(list, offset,
					this.x3Decorator);
			return (ICompletionProposal[]) proposals
					.toArray(new ICompletionProposal[proposals.size()]);
		} catch (final IOException e) {
			// If the shell throws IOException, the stack trace is printed and the empty array
			// below is returned.
			e.printStackTrace();
		}
		return new ICompletionProposal[0];
	}

	@Override
	protected List createProposalsFromString(List list, int offset,
			IProposalDecorator decorator) {
		CompletionProposal p;
		ScriptConsoleCompletionProposal c;
		if (decorator == null) {
			// A null decorator is replaced by the base class default.
			decorator = getDefaultDecorator();
		}
		final List<CompletionProposal> result = new ArrayList<CompletionProposal>();
		for (final Iterator iterator = list.iterator(); iterator.hasNext();) {
			c = (ScriptConsoleCompletionProposal) iterator.next();
			final String input = c.getInsert().toLowerCase();
			// A leading three-character marker such as "[G]" is stripped before looking for the
			// typed text, so the match position counts from the real name.
			String display = c.getDisplay().replaceAll("^\\[.\\]", "").toLowerCase();//$NON-NLS-1$ //$NON-NLS-2$
			final int i = display.indexOf(input);
			// The sort key is built from the full display text, with "[" turned into "z". Example:
			// display "[G]MYVAR" and insert "var" give i = 2 and key "2zg]myvar"; with no match,
			// the key is just "zg]myvar".
			display = c.getDisplay().replace("[", "z").toLowerCase(); //$NON-NLS-1$ //$NON-NLS-2$
			final String additionalInfoForSort = i == -1 ? display
					: new StringBuilder().append(i).append(display).toString();
			// The proposal replaces the typed prefix with the display text: offset 50 and insert
			// "var" replace 47..50, and the cursor ends after the display text. The sort key goes
			// into the additional-info slot, where the comparator reads it back.
			p = new CompletionProposal(c.getDisplay(),
					offset - c.getInsert().length(), c.getInsert().length(),
					c.getDisplay().length(), decorator.getImage(c),
					c.getDisplay(), null, additionalInfoForSort);
			result.add(p);
		}
		// Plain String order on the keys; all keys are lower-cased, so case plays no part.
		Collections.sort(result, new Comparator() {
			public int compare(Object o1, Object o2) {
				final CompletionProposal p1 = (CompletionProposal) o1;
				final CompletionProposal p2 = (CompletionProposal) o2;
				return p1.getAdditionalProposalInfo().compareTo(
						p2.getAdditionalProposalInfo());
			}
		});
		return result;
	}

	@Override
	protected IContextInformation[] computeContextInformationImpl(
			ITextViewer viewer, int offset) {
		// No context information is offered.
		return null;
	}

	@Override
	public IContextInformationValidator getContextInformationValidator() {
		// Created once and then reused for every request.
		if (this.validator == null) {
			this.validator = new Validator();
		}
		return this.validator;
	}

}
