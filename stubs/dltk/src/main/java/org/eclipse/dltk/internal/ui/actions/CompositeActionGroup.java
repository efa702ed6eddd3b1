package org.eclipse.dltk.internal.ui.actions;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.actions.ActionContext;
import org.eclipse.ui.actions.ActionGroup;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class CompositeActionGroup extends ActionGroup {
	private final List<ActionGroup> groups = new ArrayList<ActionGroup>();

	public CompositeActionGroup() {
	}

	public CompositeActionGroup(ActionGroup[] initial) {
		for (ActionGroup group : initial) {
			groups.add(group);
		}
	}

	public void addGroup(ActionGroup group) {
		groups.add(group);
	}

	public void setContext(ActionContext context) {
		super.setContext(context);
		for (ActionGroup group : groups) {
			group.setContext(context);
		}
	}

	public void fillContextMenu(IMenuManager menu) {
		for (ActionGroup group : groups) {
			group.fillContextMenu(menu);
		}
	}

	public void fillActionBars(IActionBars actionBars) {
		for (ActionGroup group : groups) {
			group.fillActionBars(actionBars);
		}
	}

	public void updateActionBars() {
		for (ActionGroup group : groups) {
			group.updateActionBars();
		}
	}

	public void dispose() {
		for (ActionGroup group : groups) {
			group.dispose();
		}
		groups.clear();
	}
}
