package org.eclipse.dltk.internal.ui.scriptview;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.dltk.core.IModelElement;
import org.eclipse.dltk.internal.ui.actions.CompositeActionGroup;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.actions.ActionContext;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ActionGroup;
import org.eclipse.ui.actions.BaseSelectionListenerAction;
import org.eclipse.ui.actions.DeleteResourceAction;
import org.eclipse.ui.actions.RefreshAction;
import org.eclipse.ui.actions.RenameResourceAction;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class ScriptExplorerActionGroup extends ActionGroup {
	private final ScriptExplorerPart part;
	private final CompositeActionGroup groups = new CompositeActionGroup();

	public ScriptExplorerActionGroup(ScriptExplorerPart part) {
		this.part = part;
		// This stub builds only these two groups; DLTK's explorer action group builds more, such
		// as groups for opening and navigating elements.
		setGroups(new ActionGroup[] { new org.eclipse.dltk.ui.actions.GenerateActionGroup(part), new ResourceActionGroup(part) });
	}

	/** Rename, delete and refresh of the selected elements' resources: in the menu, and behind the workbench's actions (F2, Delete, F5). */
	private static class ResourceActionGroup extends ActionGroup {
		private final ScriptExplorerPart part;
		private final BaseSelectionListenerAction[] actions;

		ResourceActionGroup(ScriptExplorerPart part) {
			this.part = part;
			actions = new BaseSelectionListenerAction[] { new RenameResourceAction(part.getSite()), new DeleteResourceAction(part.getSite()),
					new RefreshAction(part.getSite()) };
		}

		private void select(IStructuredSelection selection) {
			List<Object> resources = new ArrayList<Object>();
			for (Object element : selection.toList()) {
				Object resource = element instanceof IModelElement ? ((IModelElement) element).getResource() : element;
				if (resource != null) {
					resources.add(resource);
				}
			}
			for (BaseSelectionListenerAction action : actions) {
				action.selectionChanged(new StructuredSelection(resources));
			}
		}

		public void fillContextMenu(IMenuManager menu) {
			for (BaseSelectionListenerAction action : actions) {
				menu.add(action);
			}
		}

		public void fillActionBars(IActionBars actionBars) {
			actionBars.setGlobalActionHandler(ActionFactory.RENAME.getId(), actions[0]);
			actionBars.setGlobalActionHandler(ActionFactory.DELETE.getId(), actions[1]);
			actionBars.setGlobalActionHandler(ActionFactory.REFRESH.getId(), actions[2]);
			part.getTreeViewer().addSelectionChangedListener(event -> select((IStructuredSelection) event.getSelection()));
		}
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
