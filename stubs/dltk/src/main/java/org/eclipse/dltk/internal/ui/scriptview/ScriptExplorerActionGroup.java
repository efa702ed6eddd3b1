package org.eclipse.dltk.internal.ui.scriptview;

import org.eclipse.dltk.internal.ui.actions.CompositeActionGroup;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.actions.ActionContext;
import org.eclipse.ui.actions.ActionGroup;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class ScriptExplorerActionGroup extends ActionGroup {
	private final ScriptExplorerPart part;
	private final CompositeActionGroup groups = new CompositeActionGroup();

	public ScriptExplorerActionGroup(ScriptExplorerPart part) {
		this.part = part;
		setGroups(new ActionGroup[] { new org.eclipse.dltk.ui.actions.GenerateActionGroup(part) });
	}

	public ScriptExplorerPart getPart() {
		return part;
	}

	/** The groups that fill the explorer's menus. */
	protected void setGroups(ActionGroup[] actionGroups) {
		for (ActionGroup group : actionGroups) {
			groups.addGroup(group);
		}
	}

	public void setContext(ActionContext context) {
		super.setContext(context);
		groups.setContext(context);
	}

	public void fillContextMenu(IMenuManager menu) {
		groups.fillContextMenu(menu);
	}

	public void fillActionBars(IActionBars actionBars) {
		groups.fillActionBars(actionBars);
	}

	public void dispose() {
		groups.dispose();
		super.dispose();
	}
}
