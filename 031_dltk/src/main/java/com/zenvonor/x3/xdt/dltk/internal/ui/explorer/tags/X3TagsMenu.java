/*
 * Supplies a drop-down menu for a viewer with one check-box item per available tag, then a reset
 * item and a presentation toggle. Each of those two items is preceded by a separator when the menu
 * already has entries. Whether a tag is checked lives in the DLTK UI preference store under the
 * tag's key: checking stores true, and unchecking restores the default. Every item ends by
 * refreshing the viewer given to the constructor. Each getMenu call builds a new menu and disposes
 * the previous one, so only the latest menu is held.
 */
package com.zenvonor.x3.xdt.dltk.internal.ui.explorer.tags;

import com.zenvonor.x3.xdt.dltk.internal.ui.X3UIMessages;

import java.util.HashSet;

import org.eclipse.dltk.ui.DLTKUIPlugin;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;

public class X3TagsMenu implements IMenuCreator {

	/**
	 * Base action that keeps a back-reference for refreshing; store is set only by
	 * X3TagsActionItem.
	 */
	private static class X3TagItem extends Action {
		private X3TagsMenu parent;
		public IPreferenceStore store;

		public X3TagItem(X3TagsMenu parent, String name, int style) {
			super(name, style);
			this.parent = parent;
		}

		public void refreshViewer() {
			parent.refreshViewer();
		}
	}

	private static class X3TagsActionItem extends X3TagItem {

		private X3Tag tag;

		public X3TagsActionItem(X3TagsMenu parent, X3Tag tag, IPreferenceStore store) {
			super(parent, tag.getName(), IAction.AS_CHECK_BOX);
			this.tag = tag;
			this.store = store;
			// The initial check state comes from the preference under the tag's key.
			setChecked(store.getBoolean(tag.getKey()));
		}

		@Override
		public void run() {
			// For a check-box action, run sees the state after the click, so a checked item writes
			// true and an unchecked one resets the key.
			if (isChecked()) {
				store.setValue(tag.getKey(), isChecked());
			} else {
				store.setToDefault(tag.getKey());
			}
			// Once the last checked tag is cleared, folder presentation is switched off as well.
			if (!X3TagManager.hasCheckedTags()) {
				X3TagManager.setTagShownAsFolder(false);
			}
			refreshViewer();
		}

	}

	private static class X3TagsResetItem extends X3TagItem {

		public X3TagsResetItem(X3TagsMenu parent) {
			super(parent, X3UIMessages.RESET_CHECKED_TAGS, AS_UNSPECIFIED);
		}

		@Override
		public void run() {
			IPreferenceStore store = DLTKUIPlugin.getDefault().getPreferenceStore();
			// Resets the keys of every tag from getAllTags(true), not just those shown in the
			// menu, and always turns folder presentation off.
			HashSet<X3Tag> tags = X3TagManager.getAllTags(true);
			for (X3Tag tag : tags) {
				if (tag != null) {
					store.setToDefault(tag.getKey());
				}
			}
			X3TagManager.setTagShownAsFolder(false);
			refreshViewer();
		}

	}

	private static class X3TagsPresentationItem extends X3TagItem {

		public X3TagsPresentationItem(X3TagsMenu parent) {
			super(parent, X3UIMessages.TAGS_PRESENTATION, IAction.AS_CHECK_BOX);
			setChecked(X3TagManager.isTagShownAsFolder());
		}

		@Override
		public void run() {
			X3TagManager.flipTagShownAsFolder();
			refreshViewer();
		}

	}

	private Menu tagsMenu;

	private StructuredViewer viewer;

	public X3TagsMenu(StructuredViewer viewer) {
		this.viewer = viewer;
	}

	/**
	 * Internal method to create the menu using the given menu.
	 *
	 * @param menu the parent menu
	 * @return the new menu
	 */
	public Menu internalGetMenu(Menu menu) {
		// The previous menu is disposed before the new one replaces it.
		if (tagsMenu != null) {
			tagsMenu.dispose();
		}
		tagsMenu = menu;
		fillMenu(tagsMenu);
		return tagsMenu;
	}

	/*
	 * @see IMenuCreator#getMenu(Control)
	 */
	public Menu getMenu(Control parent) {
		return internalGetMenu(new Menu(parent));
	}

	/*
	 * @see IMenuCreator#getMenu(Menu)
	 */
	@Override
	public Menu getMenu(Menu parent) {
		return internalGetMenu(new Menu(parent));
	}

	/*
	 * @see IMenuCreator#dispose()
	 */
	@Override
	public void dispose() {
		if (tagsMenu != null) {
			tagsMenu.dispose();
			tagsMenu = null;
		}
	}

	/**
	 * Fills the menu with the tag sub-menu items.
	 *
	 * @param menu the Menu to fill
	 */
	private void fillMenu(Menu menu) {
		IPreferenceStore store = DLTKUIPlugin.getDefault().getPreferenceStore();
		X3Tag[] tags = X3TagManager.getAvailableSortedTags(true);
		for (X3Tag tag : tags) {
			if (tag != null) {
				ActionContributionItem item = new ActionContributionItem(new X3TagsActionItem(this, tag, store));
				// Index -1 appends the item at the end of the menu.
				item.fill(menu, -1);
			}
		}
		// If no tags produced items, the reset item gets no separator before it.
		X3TagsResetItem resetItem = new X3TagsResetItem(this);
		appendMenu(menu, new ActionContributionItem(resetItem));
		X3TagsPresentationItem presentationItem = new X3TagsPresentationItem(this);
		appendMenu(menu, new ActionContributionItem(presentationItem));
	}

	/**
	 * Appends an item to the menu and adds a separator if there are already some items inside.
	 *
	 * @param menu the Menu to fill
	 * @param item the item to append
	 */
	private void appendMenu(Menu menu, ActionContributionItem item) {
		// A separator is added only when the menu already has items, so the menu never starts with
		// one.
		if (menu.getItemCount() > 0) {
			Separator sep = new Separator();
			sep.fill(menu, -1);
		}
		item.fill(menu, -1);
	}

	/**
	 * Refresh the current viewer.
	 */
	public void refreshViewer() {
		viewer.refresh();
	}

}
