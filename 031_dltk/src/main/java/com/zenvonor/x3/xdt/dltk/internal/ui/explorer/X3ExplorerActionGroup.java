/*
 * Removes two kinds of action group before handing the rest to the inherited setGroups: the layout
 * group, matched by class name, and every GenerateActionGroup.
 */
package com.zenvonor.x3.xdt.dltk.internal.ui.explorer;

import java.util.ArrayList;

import org.eclipse.dltk.internal.ui.scriptview.ScriptExplorerActionGroup;
import org.eclipse.dltk.internal.ui.scriptview.ScriptExplorerPart;
import org.eclipse.dltk.ui.actions.GenerateActionGroup;
import org.eclipse.ui.actions.ActionGroup;

public class X3ExplorerActionGroup extends
		ScriptExplorerActionGroup {

	public X3ExplorerActionGroup(ScriptExplorerPart part) {
		super(part);
	}

	@Override
	protected void setGroups(ActionGroup[] groups) {
		// only allows X3 actions (!layout & generate)
		ArrayList<ActionGroup> actions = new ArrayList<ActionGroup>(
				groups.length - 1);

		for (int i = 0; i < groups.length; ++i) {
			// The layout group is matched by its exact class name, not instanceof, so subclasses
			// of it are kept.
			if (!"org.eclipse.dltk.internal.ui.scriptview.LayoutActionGroup"
					.equals(groups[i].getClass().getName())
					&& !(groups[i] instanceof GenerateActionGroup))
				actions.add(groups[i]);
		}

		ActionGroup[] array = new ActionGroup[actions.size()];
		actions.toArray(array);
		super.setGroups(array);
	}

}
