package org.eclipse.dltk.ui.actions;

import org.eclipse.dltk.ui.viewsupport.MemberFilterAction;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.StructuredViewer;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class MemberFilterActionGroup extends org.eclipse.ui.actions.ActionGroup {
	private final StructuredViewer viewer;
	private final IPreferenceStore store;
	private MemberFilterAction[] actions = new MemberFilterAction[0];

	public MemberFilterActionGroup(StructuredViewer viewer, IPreferenceStore store) {
		this.viewer = viewer;
		this.store = store;
	}

	public StructuredViewer getViewer() {
		return viewer;
	}

	public void setActions(MemberFilterAction[] filterActions) {
		this.actions = filterActions;
	}

	public void contributeToToolBar(IToolBarManager toolBar) {
		for (MemberFilterAction action : actions) {
			toolBar.add(action);
		}
	}

	/** Stores the state of a filter so the outline comes back the same. */
	public void setFilterState(String key, boolean checked) {
		if (store != null && key != null && !key.isEmpty()) {
			store.setValue(key, checked);
		}
	}
}
