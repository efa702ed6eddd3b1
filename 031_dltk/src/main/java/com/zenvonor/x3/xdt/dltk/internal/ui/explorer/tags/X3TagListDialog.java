/*
 * Lists the available tags in a checkbox table and lets the user check tags, choose whether tags
 * show as folders, and rename or delete tags through F2/Delete or a right-click menu. Rename and
 * delete go straight to X3TagManager and set needToRefresh. On OK, and on Cancel once
 * needToRefresh is set, the checked tags and the folder option are written to X3TagManager. After
 * that, the explorer viewer passed in is refreshed asynchronously.
 */
package com.zenvonor.x3.xdt.dltk.internal.ui.explorer.tags;

import com.zenvonor.x3.xdt.common.ui.X3Messages;
import com.zenvonor.x3.xdt.common.ui.ui.X3StatusDialog;
import com.zenvonor.x3.xdt.dltk.internal.ui.X3UIMessages;
import com.zenvonor.x3.xdt.internal.common.ui.X3PluginImages;

import java.util.HashSet;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

@SuppressWarnings("restriction")
public class X3TagListDialog extends X3StatusDialog {

	private Table tagsTable = null;
	private CheckboxTableViewer tagsTableViewer;
	private Button tagsAsFolder = null;
	/**
	 * The explorer viewer that is refreshed after the dialog saves its choices.
	 */
	private final StructuredViewer viewer;

	/**
	 * Becomes true after a confirmed delete or a rename; it makes Cancel also save the check state
	 * and refresh, since the tag set has already changed.
	 */
	private boolean needToRefresh = false;

	public X3TagListDialog(Shell parent, StructuredViewer viewer) {
		super(parent);
		this.viewer = viewer;

		this.setTitle(X3UIMessages.TAGS);
		setStatusLineAboveButtons(false);
	}

	/**
	 * @see Window#configureShell(Shell)
	 */
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		Image dialogIcon = X3PluginImages.DESC_TAGS_DROPDOWN.createImage();
		shell.setImage(dialogIcon);
	}

	@Override
	protected void initializeBounds() {
		super.initializeBounds();
		// Keeps the resizable shell at least 30 characters wide and 20 lines tall.
		getShell().setMinimumSize(convertWidthInCharsToPixels(30), convertHeightInCharsToPixels(20));
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	@Override
	public boolean isHelpAvailable() {
		return false;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// Two columns: the message label and the table span the width, and the folder checkbox and
		// the unselect-all button share the last row.
		GridLayoutFactory.fillDefaults().numColumns(2).margins(convertHorizontalDLUsToPixels(7), convertVerticalDLUsToPixels(7))
				.spacing(convertHorizontalDLUsToPixels(4), convertVerticalDLUsToPixels(4)).generateLayout(container);

		createContentsArea(container);

		applyDialogFont(container);

		initializeValues();

		return container;
	}

	private void createContentsArea(Composite composite) {
		Label msgLabel = new Label(composite, SWT.LEFT | SWT.WRAP);
		GridDataFactory.defaultsFor(msgLabel).align(SWT.FILL, SWT.FILL).applyTo(msgLabel);
		msgLabel.setText(X3UIMessages.TAGS_ACTION_TOOLTIP);

		this.tagsTable = new Table(composite, SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER | SWT.CHECK);
		GridDataFactory.defaultsFor(tagsTable).span(2, SWT.DEFAULT).align(SWT.FILL, SWT.FILL).applyTo(tagsTable);
		tagsTable.setHeaderVisible(true);
		tagsTable.setLinesVisible(true);

		this.tagsTableViewer = new CheckboxTableViewer(tagsTable);
		X3TagsTableLabelProvider labelProvider = new X3TagsTableLabelProvider();
		X3TagsTableContentProvider contentProvider = new X3TagsTableContentProvider();
		// Columns are built on the viewer before the providers are set and before initializeValues
		// gives it input.
		labelProvider.createColumns(tagsTableViewer);
		tagsTableViewer.setContentProvider(contentProvider);
		tagsTableViewer.setLabelProvider(labelProvider);

		TableLayout tableLayout = new TableLayout();
		// First column has a fixed width of 5 characters; the other two split the rest of the
		// width equally, each at least 50 pixels and resizable. Column 1 holds the tag name that
		// the rename and delete code read back.
		tableLayout.addColumnData(new ColumnPixelData(convertWidthInCharsToPixels(5)));
		tableLayout.addColumnData(new ColumnWeightData(50, 50, true));
		tableLayout.addColumnData(new ColumnWeightData(50, 50, true));
		tagsTable.setLayout(tableLayout);

		KeyListener keyListener = new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Delete removes the selected tag and F2 renames it, both on key release.
				if (e.keyCode == SWT.DEL) {
					deleteTag();
				}
				if (e.keyCode == SWT.F2) {
					renameTag();
				}
			}
		};

		MouseListener mouseListener = new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				// Button 3 is the right mouse button.
				if (e.button == 3) {
					showContextMenu();
				}
			}

			@Override
			public void mouseDoubleClick(MouseEvent e) {
				TableItem item = getSelectedItem();
				if (item == null) {
					return;
				}
				// Toggling the item directly is enough, because the CheckboxTableViewer reads
				// checked state from the table items in onClose.
				boolean checked = item.getChecked();
				item.setChecked(!checked);
			}
		};

		tagsTable.addKeyListener(keyListener);
		tagsTable.addMouseListener(mouseListener);

		this.tagsAsFolder = new Button(composite, SWT.CHECK);
		GridDataFactory.defaultsFor(tagsAsFolder).align(SWT.BEGINNING, SWT.FILL).applyTo(tagsAsFolder);
		tagsAsFolder.setText(X3UIMessages.TAGS_PRESENTATION_HELP);
		tagsAsFolder.setSelection(X3TagManager.isTagShownAsFolder());

		Button unseleclAllBtn = new Button(composite, SWT.END);
		GridDataFactory.defaultsFor(unseleclAllBtn).align(SWT.END, SWT.FILL).applyTo(unseleclAllBtn);
		unseleclAllBtn.setText(X3Messages.UNSELECTALL_LABEL);
		unseleclAllBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// If nothing is checked when the dialog closes, onClose also turns the folder
				// display off.
				tagsTableViewer.setCheckedElements(new Object[0]);
			}
		});
	}

	@Override
	protected void okPressed() {
		// Must run before super.okPressed, which closes the dialog and disposes the table and
		// checkbox that onClose reads.
		onClose();
		super.okPressed();

		refreshExplorerViewer();
	}

	@Override
	protected void cancelPressed() {
		// Without a delete or rename, Cancel discards the check changes; after one, they are saved
		// as on OK.
		if (needToRefresh) {
			onClose();
		}
		super.cancelPressed();

		if (needToRefresh) {
			refreshExplorerViewer();
		}
	}

	private void onClose() {
		Object[] selected = tagsTableViewer.getCheckedElements();
		X3TagManager.setCheckedTags(selected);

		// With no tag checked, the folder display is forced off whatever the checkbox says.
		if (selected.length == 0) {
			X3TagManager.setTagShownAsFolder(false);
		} else {
			X3TagManager.setTagShownAsFolder(tagsAsFolder.getSelection());
		}
	}

	private void showContextMenu() {
		TableItem item = getSelectedItem();
		if (item == null) {
			return;
		}
		String tagName = item.getText(1);
		// The untagged entry can't be renamed or deleted, so it gets no menu.
		if (X3UIMessages.UNTAGGED.equals(tagName)) {
			return;
		}

		// A new menu is built on each right-click; both items share one listener that tells them
		// apart by their text.
		Menu menu = new Menu(tagsTable);
		MenuItem rename = new MenuItem(menu, SWT.NONE);
		rename.setText(X3UIMessages.RENAME);
		MenuItem delete = new MenuItem(menu, SWT.NONE);
		delete.setText(X3UIMessages.DELETE);

		SelectionListener selection = new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				Object sourceObj = e.getSource();
				if (!(sourceObj instanceof MenuItem)) {
					return;
				}
				MenuItem menuItem = (MenuItem) sourceObj;
				if (X3UIMessages.DELETE.equals(menuItem.getText())) {
					deleteTag();
				} else {
					renameTag();
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		};

		rename.addSelectionListener(selection);
		delete.addSelectionListener(selection);
		menu.setVisible(true);
	}

	protected void initializeValues() {

		// load available tags
		X3Tag[] tags = X3TagManager.getAvailableSortedTags(true);
		tagsTableViewer.setInput(tags);

		// load checked tags
		HashSet<X3Tag> selected = X3TagManager.getCheckedTags();
		// The checked set from the manager is copied into an array to restore the previous check
		// state.
		tagsTableViewer.setCheckedElements(selected.toArray(new X3Tag[0]));
	}

	protected void refreshExplorerViewer() {
		// Deferred to the UI thread's queue, so the refresh runs after the dialog has finished
		// closing.
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				viewer.refresh();
			}
		});
	}

	private TableItem getSelectedItem() {
		// The index is -1 when no row is selected.
		int selectedIndex = tagsTable.getSelectionIndex();
		if (selectedIndex < 0) {
			return null;
		}
		return tagsTable.getItem(selectedIndex);
	}

	private void deleteTag() {
		TableItem item = getSelectedItem();
		if (item == null) {
			return;
		}
		String tagName = item.getText(1);
		if (X3UIMessages.UNTAGGED.equals(tagName)) {
			return;
		}

		// Index captured before the message box opens; the viewer element at the same index is the
		// one removed.
		int indexToDelete = tagsTable.getSelectionIndex();
		MessageBox msgBox = new MessageBox(getParentShell(), SWT.OK | SWT.CANCEL | SWT.ICON_WARNING);
		msgBox.setText(X3UIMessages.DELETE_TAG);
		msgBox.setMessage(NLS.bind(X3UIMessages.DELETE_TAG_QUESTION, tagName));
		if (msgBox.open() == SWT.OK) {

			X3TagManager.deleteTag(tagName);
			Object tag = tagsTableViewer.getElementAt(indexToDelete);
			if (tag instanceof X3Tag) {
				tagsTableViewer.remove(tag);
			}

			// correct the selection
			int lastIndex = tagsTable.getItemCount() - 1;
			// Keeps a row selected at the same position: deleting index 4 of 5 rows leaves
			// lastIndex 3, so row 3 is selected; deleting index 1 selects the row that moved up
			// into 1.
			tagsTable.select(Math.min(indexToDelete, lastIndex));

			needToRefresh = true;
		}
		// Returns focus to the table after the message box, whether or not the delete was
		// confirmed, so Delete and F2 keep working.
		tagsTable.setFocus();
	}

	public void renameTag() {
		int selectedIndex = tagsTable.getSelectionIndex();
		if (selectedIndex < 0) {
			return;
		}

		TableItem item = tagsTable.getItem(selectedIndex);
		if (item == null) {
			return;
		}
		String tagName = item.getText(1);
		if (X3UIMessages.UNTAGGED.equals(tagName)) {
			return;
		}

		// The rename dialog keeps OK disabled until the name is non-empty and differs from
		// tagName, ignoring case.
		X3RenameTagDialog dlg = new X3RenameTagDialog(getParentShell(), tagName);
		if (dlg.open() == Window.OK) {
			Object[] obj = dlg.getResult();
			if (obj != null && obj.length > 0 && obj[0] instanceof String) {
				String newName = (String) obj[0];

				// When the manager returns true, the row is removed from the viewer; otherwise
				// both the visible text in column 1 and the X3Tag object take the new name, so
				// later reads of the row and of the checked elements agree.
				boolean duplicated = X3TagManager.renameTag(tagName, newName);

				Object tag = tagsTableViewer.getElementAt(selectedIndex);
				if (duplicated) {
					if (tag instanceof X3Tag) {
						tagsTableViewer.remove(tag);
					}
				} else {
					item.setText(1, newName);
					if (tag instanceof X3Tag) {
						((X3Tag) tag).rename(newName);
					}
				}
			}
			// Set whenever the rename dialog returns OK, so closing with Cancel still saves and
			// refreshes.
			needToRefresh = true;
		}
		tagsTable.setFocus();
	}
}
