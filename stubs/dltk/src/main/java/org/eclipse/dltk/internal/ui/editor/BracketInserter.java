package org.eclipse.dltk.internal.ui.editor;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.link.LinkedModeModel;
import org.eclipse.jface.text.link.LinkedModeUI;
import org.eclipse.jface.text.link.LinkedPosition;
import org.eclipse.jface.text.link.LinkedPositionGroup;
import org.eclipse.jface.text.source.ISourceViewer;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public abstract class BracketInserter implements org.eclipse.swt.custom.VerifyKeyListener,
		org.eclipse.jface.text.link.ILinkedModeListener {
	protected final ScriptEditor editor;

	protected BracketInserter(ScriptEditor editor) {
		this.editor = editor;
	}

	/** The closing character of an opening one. */
	protected static char getPeerCharacter(char character) {
		switch (character) {
		case '(':
			return ')';
		case ')':
			return '(';
		case '[':
			return ']';
		case ']':
			return '[';
		case '{':
			return '}';
		case '}':
			return '{';
		case '"':
		case '\'':
			return character;
		default:
			throw new IllegalArgumentException(String.valueOf(character));
		}
	}

	/**
	 * Replaces the range with the pair and puts the caret between them; in a viewer, typing the
	 * closing character then steps over it.
	 */
	protected void insertBrackets(IDocument document, int offset, int length, char character, char peer)
			throws BadLocationException, BadPositionCategoryException {
		document.replace(offset, length, new String(new char[] { character, peer }));
		ISourceViewer viewer = editor == null ? null : editor.getScriptSourceViewer();
		if (viewer == null) {
			return;
		}
		LinkedPositionGroup group = new LinkedPositionGroup();
		group.addPosition(new LinkedPosition(document, offset + 1, 0, LinkedPositionGroup.NO_STOP));
		LinkedModeModel model = new LinkedModeModel();
		model.addLinkingListener(this);
		model.addGroup(group);
		model.forceInstall();
		LinkedModeUI ui = new LinkedModeUI(model, viewer);
		ui.setCyclingMode(LinkedModeUI.CYCLE_NEVER);
		ui.setExitPosition(viewer, offset + 2, 0, Integer.MAX_VALUE);
		ui.enter();
		viewer.setSelectedRange(offset + 1, 0);
	}

	public void left(LinkedModeModel environment, int flags) {
	}

	public void suspend(LinkedModeModel environment) {
	}

	public void resume(LinkedModeModel environment, int flags) {
	}
}
