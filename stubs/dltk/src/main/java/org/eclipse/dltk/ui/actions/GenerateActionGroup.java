package org.eclipse.dltk.ui.actions;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.ITextEditorActionConstants;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class GenerateActionGroup extends org.eclipse.ui.actions.ActionGroup {
	private final IWorkbenchPart part;
	private final String groupName;

	public GenerateActionGroup(IWorkbenchPart part) {
		this(part, "group.edit");
	}

	public GenerateActionGroup(IWorkbenchPart part, String groupName) {
		this.part = part;
		this.groupName = groupName;
	}

	/** A Source menu with the editor's shift and comment actions. */
	public void fillContextMenu(IMenuManager menu) {
		if (!(part instanceof ITextEditor)) {
			return;
		}
		ITextEditor editor = (ITextEditor) part;
		MenuManager source = new MenuManager("Source", "org.eclipse.dltk.ui.source.menu");
		for (String id : new String[] { ITextEditorActionConstants.SHIFT_RIGHT, ITextEditorActionConstants.SHIFT_LEFT }) {
			if (editor.getAction(id) != null) {
				source.add(editor.getAction(id));
			}
		}
		if (!source.isEmpty()) {
			if (menu.find(groupName) != null) {
				menu.appendToGroup(groupName, source);
			} else {
				menu.add(source);
			}
		}
	}
}
