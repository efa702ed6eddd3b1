package org.eclipse.dltk.internal.ui.actions;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.source.projection.IProjectionListener;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.ui.actions.ActionGroup;
import org.eclipse.ui.editors.text.IFoldingCommandIds;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.TextOperationAction;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class FoldingActionGroup extends ActionGroup {
	private final ProjectionViewer viewer;
	private final TextOperationAction toggle;
	private final TextOperationAction expandAll;
	private final TextOperationAction collapseAll;
	private final IProjectionListener listener;

	/** Toggle, expand all and collapse all folding actions of the editor. */
	public FoldingActionGroup(ITextEditor editor, ITextViewer textViewer, IPreferenceStore store) {
		// A viewer that is not a ProjectionViewer leaves viewer null. The three actions are still
		// made, registered with the editor and added to the context menu, with toggle left
		// unchecked. The DLTK group makes no actions and adds no menu for such a viewer.
		this.viewer = textViewer instanceof ProjectionViewer ? (ProjectionViewer) textViewer : null;
		java.util.ResourceBundle bundle = new java.util.ListResourceBundle() {
			protected Object[][] getContents() {
				return new Object[][] { { "Projection.Toggle.label", "Enable folding" },
						{ "Projection.ExpandAll.label", "Expand All" }, { "Projection.CollapseAll.label", "Collapse All" } };
			}
		};
		toggle = new TextOperationAction(bundle, "Projection.Toggle.", editor, ProjectionViewer.TOGGLE, true);
		toggle.setActionDefinitionId(IFoldingCommandIds.FOLDING_TOGGLE);
		editor.setAction("FoldingToggle", toggle);
		expandAll = new TextOperationAction(bundle, "Projection.ExpandAll.", editor, ProjectionViewer.EXPAND_ALL, true);
		expandAll.setActionDefinitionId(IFoldingCommandIds.FOLDING_EXPAND_ALL);
		editor.setAction("FoldingExpandAll", expandAll);
		collapseAll = new TextOperationAction(bundle, "Projection.CollapseAll.", editor, ProjectionViewer.COLLAPSE_ALL, true);
		collapseAll.setActionDefinitionId(IFoldingCommandIds.FOLDING_COLLAPSE_ALL);
		editor.setAction("FoldingCollapseAll", collapseAll);
		listener = new IProjectionListener() {
			public void projectionEnabled() {
				update();
			}

			public void projectionDisabled() {
				update();
			}
		};
		if (viewer != null) {
			viewer.addProjectionListener(listener);
		}
	}

	public void update() {
		toggle.update();
		toggle.setChecked(viewer != null && viewer.isProjectionMode());
		expandAll.update();
		collapseAll.update();
	}

	public void fillContextMenu(IMenuManager menu) {
		IMenuManager folding = new MenuManager("Folding", "projection");
		folding.add(toggle);
		folding.add(expandAll);
		folding.add(collapseAll);
		menu.add(folding);
	}

	public void dispose() {
		if (viewer != null) {
			viewer.removeProjectionListener(listener);
		}
		super.dispose();
	}
}
