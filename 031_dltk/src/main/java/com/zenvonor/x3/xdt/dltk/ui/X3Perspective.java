/*
 * Defines the initial layout of the X3 perspective. createInitialLayout carves a navigator folder
 * on the left and a views folder at the bottom out of the editor area, then adds an outline folder
 * on the right. It then registers action sets, show-view shortcuts, new-wizard shortcuts and
 * perspective shortcuts. The id constants are shared between the folder contents and the shortcut
 * lists.
 */
package com.zenvonor.x3.xdt.dltk.ui;

import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.team.ui.TeamUI;
import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.console.IConsoleConstants;
import org.eclipse.ui.progress.IProgressConstants;

/**
 * @category Perspective
 * Setting up the perspective
 */
public class X3Perspective implements IPerspectiveFactory {

	/**
	 * The X3 script explorer is placed in the left folder and also offered as a show-view
	 * shortcut.
	 */
	public static final String SCRIPT_EXPLORER = "com.zenvonor.x3.xdt.dltk.ui.explorer";
	
	/**
	 * The documentation view is opened in the bottom folder and is also offered as a show-view
	 * shortcut.
	 */
	public static final String DOCUMENTATION_VIEW_ID = "com.zenvonor.x3.xdt.dltk.ui.documentationView";
	
	public static final String LOCKED_FILES_VIEW_ID = "com.zenvonor.x3.xdt.common.ui.LockedFilesView";
	
	public static final String NEW_FOLDER_WIZARD = "org.eclipse.ui.wizards.new.folder";

	public static final String NEW_FILE_WIZARD = "org.eclipse.ui.wizards.new.file";

	/*Wizzard ids*/
	public static final String ID_NEW_SOURCE_WIZARD = "com.zenvonor.x3.xdt.dltk.ui.wizards.NewSourceFolderCreationWizard";

	/**
	 * These ids fill the File > New shortcut menu while the perspective is active.
	 */
	protected void addNewWizardShortcuts(IPageLayout layout) {
		layout.addNewWizardShortcut("com.zenvonor.x3.xdt.dltk.internal.ui.wizards.X3ProjectWizard");
		layout.addNewWizardShortcut("com.zenvonor.x3.xdt.dltk.internal.ui.wizards.X3FileCreationWizard");
		layout.addNewWizardShortcut(ID_NEW_SOURCE_WIZARD);
		layout.addNewWizardShortcut(NEW_FOLDER_WIZARD);
		layout.addNewWizardShortcut(NEW_FILE_WIZARD);
		// TODO ajouter les wizardes et et les view externes au plugin
	}
	
	/**
	 * These ids fill the Window > Show View shortcut menu.
	 */
	protected void addShowViewShortcuts(IPageLayout layout) {
		layout.addShowViewShortcut(IPageLayout.ID_OUTLINE);
		layout.addShowViewShortcut(IPageLayout.ID_PROBLEM_VIEW);
		layout.addShowViewShortcut(IConsoleConstants.ID_CONSOLE_VIEW);
		layout.addShowViewShortcut(DOCUMENTATION_VIEW_ID);
		layout.addShowViewShortcut(LOCKED_FILES_VIEW_ID);
		layout.addShowViewShortcut(IPageLayout.ID_TASK_LIST);
		layout.addShowViewShortcut(IProgressConstants.PROGRESS_VIEW_ID);
		layout.addShowViewShortcut("org.eclipse.search.ui.views.SearchView");
		layout.addShowViewShortcut(SCRIPT_EXPLORER);
	}
	
	protected void addActionSets(IPageLayout layout) {
		layout.addActionSet(IPageLayout.ID_NAVIGATE_ACTION_SET);
		layout.addActionSet("com.zenvonor.x3.xdt.dltk.ui.X3ActionSet");
		layout.addActionSet("com.zenvonor.x3.xdt.dltk.ui.NavigateActionSet");
		layout.addActionSet(IDebugUIConstants.LAUNCH_ACTION_SET);
	}
	
	protected void addViews(IPageLayout layout) {
		String editorArea = layout.getEditorArea();
		// For a RIGHT split, the reference part keeps the given ratio, so the editor keeps 0.75 of
		// its current width and the outline folder gets 0.25.
		IFolderLayout outlinefolder = layout.createFolder("right", IPageLayout.RIGHT, (float)0.75, editorArea);
		outlinefolder.addView(IPageLayout.ID_OUTLINE);
	}
	
	protected void createFolders(IPageLayout layout) {
		// Create folder
		String editorArea = layout.getEditorArea();
		// For a LEFT split, the new folder gets the ratio, so the explorers take 20% of the width.
		IFolderLayout left = layout.createFolder("left", IPageLayout.LEFT, (float)0.20,editorArea);
		left.addView("org.eclipse.dltk.ui.ScriptExplorer");
		// A placeholder reserves a position, so the type hierarchy opens in this folder when it is
		// shown later.
		left.addPlaceholder("org.eclipse.dltk.ui.TypeHierarchy");
		left.addView(SCRIPT_EXPLORER);
		
		// For a BOTTOM split, the editor keeps the top 75% and the bottom folder gets 25% of the
		// height.
		IFolderLayout bottom = layout.createFolder("bottom", IPageLayout.BOTTOM, (float)0.75, editorArea);
		// Add new window
		bottom.addView(IPageLayout.ID_PROBLEM_VIEW);
		bottom.addView(IConsoleConstants.ID_CONSOLE_VIEW);
		bottom.addView(IPageLayout.ID_TASK_LIST);
		bottom.addView("org.eclipse.pde.runtime.LogView");
		bottom.addView(LOCKED_FILES_VIEW_ID);
		bottom.addView(DOCUMENTATION_VIEW_ID);
		// These placeholders reserve positions in the bottom folder without opening the views.
		bottom.addPlaceholder(IPageLayout.ID_BOOKMARKS);
		bottom.addPlaceholder("org.eclipse.search.ui.views.SearchView");
		bottom.addPlaceholder(IProgressConstants.PROGRESS_VIEW_ID);
	}
	
	protected void addPerspectiveShotcuts(IPageLayout layout) {
		layout.addPerspectiveShortcut(IDebugUIConstants.ID_DEBUG_PERSPECTIVE);
		layout.addPerspectiveShortcut("org.eclipse.team.ui.TeamSynchronizingPerspective");
	}

	public void createInitialLayout(IPageLayout layout) {

		// Each folder splits whatever space the editor area has left at that moment. Creating the
		// folders first means the right outline folder divides the area remaining after the left
		// and bottom folders.
		createFolders(layout);
		addViews(layout);
		addActionSets(layout);
		addShowViewShortcuts(layout);
		addNewWizardShortcuts(layout);
		
		addPerspectiveShotcuts(layout);
	}
}
