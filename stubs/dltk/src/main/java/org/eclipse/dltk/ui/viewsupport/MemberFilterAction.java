package org.eclipse.dltk.ui.viewsupport;

import org.eclipse.dltk.ui.actions.MemberFilterActionGroup;
import org.eclipse.jface.viewers.ViewerFilter;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class MemberFilterAction extends org.eclipse.jface.action.Action {
	private final MemberFilterActionGroup group;
	private final ViewerFilter filter;
	private final String contextHelpId;

	/**
	 * A toggle that adds the filter to the group's viewer while checked. initValue true: the
	 * elements are shown at first (the X3 outline passes true for all its filters).
	 */
	public MemberFilterAction(MemberFilterActionGroup group, String title, ViewerFilter filter, String contextHelpId,
			boolean initValue) {
		super(title, AS_CHECK_BOX);
		this.group = group;
		this.filter = filter;
		this.contextHelpId = contextHelpId;
		setChecked(!initValue);
		if (!initValue) {
			group.getViewer().addFilter(filter);
		}
	}

	public void run() {
		if (isChecked()) {
			group.getViewer().addFilter(filter);
		} else {
			group.getViewer().removeFilter(filter);
		}
		group.setFilterState(contextHelpId, isChecked());
	}
}
