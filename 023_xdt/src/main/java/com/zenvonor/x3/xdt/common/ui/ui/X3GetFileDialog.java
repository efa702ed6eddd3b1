/*
 * Shows the files of one chosen file type from the session's server folder, narrows them with a
 * wildcard prefix filter and opens the chosen names in editors in the project. A background
 * session job loads the full listing into fileNames, then applyListFilter copies the matching
 * names into the list on the UI thread; it runs again on every filter edit. Picking list entries
 * writes them into the file-name box, whose changes drive the warning status and OK button through
 * showAlertMessage. Filter text, type index and read-only choice are saved as project properties
 * on cancel, close or a successful open, and restored when the dialog area is built.
 */
package com.zenvonor.x3.xdt.common.ui.ui;

import com.zenvonor.x3.xdt.common.core.X3FileType;
import com.zenvonor.x3.xdt.common.core.XdtConstants;
import com.zenvonor.x3.xdt.common.core.XdtEnvironment;
import com.zenvonor.x3.xdt.common.core.XdtResourceHelper;
import com.zenvonor.x3.xdt.common.core.connector.X3ProjectConfigHelper;
import com.zenvonor.x3.xdt.common.core.connector.X3SessionJob;
import com.zenvonor.x3.xdt.common.core.diagnostics.StatusInfo;
import com.zenvonor.x3.xdt.common.core.metadata.X3FileManager;
import com.zenvonor.x3.xdt.common.ui.X3Messages;
import com.zenvonor.x3.xdt.common.ui.editor.EditorHelper;
import com.zenvonor.x3.xdt.internal.common.ui.X3PluginImages;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class X3GetFileDialog extends X3StatusDialog {

	/**
	 * Cap on editors opened in one go; names past it are only downloaded into the project, and
	 * showAlertMessage warns once more than this many names are typed.
	 */
	private static final int MAX_OPEN_FILES = 10;
	/**
	 * Keys for the per-project properties written by saveParameters and read back by
	 * restoreSavedValues.
	 */
	private static final String FILETYPE_PROP = "getfile_fileType";
	private static final String FILTER_PROP = "getfile_filter";
	private static final String READONLY_PROP = "getfile_readonly";

	/**
	 * Last unfiltered listing from the server, written by the background job and read on the UI
	 * thread by applyListFilter; it starts empty so filtering before the first load shows an empty
	 * list.
	 */
	private String[] fileNames = new String[0];

	private final IContainer container;
	private final IProject project;
	private final java.util.List<X3FileType> fileTypes;
	private Text projectBox = null;
	private Text serverBox = null;
	private Text folderBox = null;
	private Text pathBox = null;
	private Text filenameBox = null;
	private Button readonlyBox = null;
	private Text filterBox = null;
	private List filesList = null;
	private Combo fileextCombo = null;
	private Button refreshBtn = null;


	public X3GetFileDialog(Shell parent, IContainer container) {
		super(parent);
		this.container = container;
		this.project = container.getProject();
		setTitle(X3Messages.OPEN_X3_FILE);
		// The type list is fixed at construction; combo item i and the stored type index both
		// refer to fileTypes.get(i).
		fileTypes = X3FileType.getKnownFileTypes(true);
	}

	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		Image dialogIcon = X3PluginImages.DESC_GET_FILE.createImage();
		shell.setImage(dialogIcon);
	}

	protected void initializeBounds() {
		super.initializeBounds();
		getShell().setMinimumSize(convertWidthInCharsToPixels(80),
				convertHeightInCharsToPixels(25));
	}

	protected boolean isResizable() {
		return true;
	}

	public boolean isHelpAvailable() {
		return false;
	}

	protected Control createDialogArea(Composite parent) {
		// The returned control is the dialog's grid, laid out in two columns: the filter box and
		// list on the left, details on the right.
		Composite container = (Composite) super.createDialogArea(parent);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		GridLayoutFactory.fillDefaults().numColumns(2)
				.margins(convertHorizontalDLUsToPixels(7),
						convertVerticalDLUsToPixels(7))
				.spacing(convertHorizontalDLUsToPixels(4),
						convertVerticalDLUsToPixels(4)).generateLayout(container);

		createContentsArea(container);	
		applyDialogFont(container);

		// Restoring has to come after all widgets exist, because it selects the combo, fills the
		// list and sets the filter and check box.
		restoreSavedValues();
		// The dialog opens in the not-OK status; showAlertMessage replaces it once the file-name
		// box changes.
		updateStatus(NOT_OK_STATUS);
		return container;
	}

	private Combo createExtComboBox(Composite parent, String title, int addStyle) {
		Label label = new Label(parent, SWT.LEFT);
		label.setText(title);
		GridDataFactory.defaultsFor(label).align(SWT.FILL, SWT.FILL)
				.applyTo(label);
		Combo comboBox = new Combo(parent, SWT.DROP_DOWN | addStyle);
		comboBox.setVisible(true);
		GridDataFactory.defaultsFor(comboBox).align(SWT.FILL, SWT.FILL)
				.applyTo(comboBox);
	
		// With one type or none there is nothing to choose, so the combo stays disabled.
		comboBox.setEnabled(fileTypes.size() > 1);

		int selected = 0;
		int typesSize = fileTypes.size();
		for ( int i = 0; i < typesSize; ++i )
		{
			X3FileType type = fileTypes.get(i);			
			// Each item reads like "description (*.ext)"; the source type is preselected,
			// otherwise the first item.
			String itemText = type.getDescription() + " (*." + type.getExtension() +")";			
			if ( type == X3FileType.SOURCE_TYPE )
				selected = i;
			comboBox.add(itemText, i);
		}
		comboBox.select(selected);

		comboBox.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (e.widget instanceof Combo) {
					Combo source = (Combo) e.widget;
					onExtensionSelected(source.getSelectionIndex());
					// Clearing the filter and file name after the type changes keeps names of the
					// old type from being carried over.
					setInitValues();
				}
			}
		});
		return comboBox;
	}

	private void onExtensionSelected(int index) {
		// The field is still null while createExtComboBox runs, and an index of -1 means nothing
		// is selected; in both cases there is nothing to load.
		if (fileextCombo == null || index < 0 ) {	
			return;
		}
		X3FileType selectedType = fileTypes.get(index);	
			
		pathBox.setText(selectedType.getDirectory());
		// The directory box only shows the type's directory; the listing is fetched again for the
		// new type.
		fillFilesList(false);
	}

	private void setInitValues() {
		filterBox.setText("");
		filenameBox.setText("");
	}

	private String getSelectedExtension() {
		// Gives the dotted suffix appended to bare names, e.g. ".src" for a type whose extension
		// is "src", or just "." when no type is found.
		String ext = ".";
		X3FileType selectedType = getSelectedFileType();
		if (selectedType != null) {
			ext += selectedType.getExtension();
		}
		return ext;
	}

	private X3FileType getSelectedFileType() {
		// Before the combo is created (the filter box is built first), the source type is used, so
		// the upper-case rule of the filter box follows that type.
		X3FileType type = X3FileType.SOURCE_TYPE;
		if (fileextCombo != null) {
			int selectedIndex = fileextCombo.getSelectionIndex();
			type = fileTypes.get(selectedIndex);
		}
		return type;
	}

	private void createContentsArea(final Composite composite) {
		final Composite leftPane = new Composite(composite, SWT.NONE);
		leftPane.setFont(composite.getFont());
		final int width = convertWidthInCharsToPixels(20);
		GridDataFactory.defaultsFor(leftPane).align(SWT.FILL, SWT.FILL)
				.grab(true, true).hint(width, SWT.DEFAULT).minSize(width, SWT.DEFAULT)
				.applyTo(leftPane);
		GridLayoutFactory.fillDefaults().spacing(0, 0).generateLayout(leftPane);
		createLeftPaneArea(leftPane);
		
		final Composite rightPane = new Composite( composite, SWT.NONE);
		rightPane.setFont(composite.getFont());
		rightPane.setLayoutData(new GridData(SWT.FILL, GridData.END, true, true));
		GridLayoutFactory.fillDefaults().numColumns(2)
				.generateLayout(rightPane);
		
		createRightPaneArea(rightPane);
	}
	
	private void createLeftPaneArea(final Composite composite) {
		filterBox = new Text(composite, SWT.BORDER | SWT.LEFT);
		GridDataFactory.defaultsFor(filterBox).align(SWT.FILL, SWT.BEGINNING)
				.applyTo(filterBox);
		// Input is upper-cased as it is typed when the selected type asks for it; the same
		// listener is put on the file-name box.
		filterBox.addVerifyListener(new UpperCaseControler());
		FilterBoxEventListener filterBoxEventListener = new FilterBoxEventListener();
		filterBox.addModifyListener(filterBoxEventListener);
		// The key listener lets the arrow and page keys move the list selection while focus stays
		// in the filter box.
		filterBox.addKeyListener(filterBoxEventListener);
		filesList = new List(composite, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI);
		GridDataFactory.defaultsFor(filesList).align(SWT.FILL, SWT.FILL)
				.applyTo(filesList);
		FileListEventListener fileListEventListener = new FileListEventListener(getShell());
		filesList.addSelectionListener(fileListEventListener);
		filesList.addMouseListener(fileListEventListener);

		// Only the filter box is in this pane's tab order, so Tab skips the list; the keyboard
		// reaches it through the filter box's arrow and page keys.
		composite.setTabList( new Control[] { filterBox });
	}
	
	private void createRightPaneArea(final Composite composite) {
		projectBox = createTextBox(composite, X3Messages.PROJECT + " : ", "",
				SWT.READ_ONLY);
		serverBox = createTextBox(composite, X3Messages.HOSTNAME + " : ", "",
				SWT.READ_ONLY);
		folderBox = createTextBox(composite, X3Messages.FOLDER + " : ", "",
				SWT.READ_ONLY);
		// The directory box starts with the source type's directory, matching the combo's default
		// selection.
		pathBox = createTextBox(composite, X3Messages.DIRECTORY + " : ",
				X3FileType.SOURCE_TYPE.getDirectory() , SWT.READ_ONLY);

		filenameBox = createTextBox(composite, X3Messages.FILENAME + " : ", "",SWT.NONE);
		fileextCombo = createExtComboBox(composite, X3Messages.TYPE + " : ", SWT.READ_ONLY);
		filenameBox.addVerifyListener(new UpperCaseControler());

		projectBox.setText(project.getName());
		serverBox.setText(X3ProjectConfigHelper.getServer(project));
		folderBox.setText(X3ProjectConfigHelper.getDataset(project));

		readonlyBox = new Button(composite, SWT.CHECK | SWT.RIGHT | SWT.RIGHT_TO_LEFT);

		GridDataFactory.defaultsFor(readonlyBox).applyTo(readonlyBox);
		readonlyBox.setVisible(true);
		readonlyBox.setText(X3Messages.READONLY);

		// Each change to the typed names, including those written by list selection, recomputes
		// the warning and the OK button state.
		filenameBox.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				showAlertMessage();
			}
		});
		refreshBtn = new Button(composite, SWT.CENTER | SWT.PUSH);

		GridDataFactory.defaultsFor(refreshBtn).align(SWT.END, SWT.FILL).span(2,SWT.DEFAULT)
				.applyTo(refreshBtn);
		refreshBtn.setText(X3Messages.REFRESH_ACTION);
		refreshBtn.setToolTipText(X3Messages.REFRESH_ACTION_TIP);
		refreshBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String currentFilter = filterBox.getText();
				// Passing true resets the file manager's cache before the job fetches the listing,
				// so a reload is forced.
				fillFilesList(true);
				filterBox.setText(currentFilter);
			}
		});
		Control[] tabList = new Control[] { filenameBox, fileextCombo,
				readonlyBox, refreshBtn };
		
		composite.setTabList(tabList);
	}

	
	protected void okPressed() {
		// OK goes on to close the dialog whether or not an editor opened, but the choices are only
		// saved when at least one did.
		String[] fileNames = getFileNames();
		if ( openEditor( fileNames) ) {
		    saveParameters();			
		}
		super.okPressed();
	}

	protected void cancelPressed() {
	    saveParameters();
		super.cancelPressed();
	}
	
	protected void handleShellCloseEvent() {
	    saveParameters();
		super.handleShellCloseEvent();
	}

    private void saveParameters() {
        X3ProjectConfigHelper.setProperty(project, FILTER_PROP, filterBox.getText());
        X3ProjectConfigHelper.setProperty(project, FILETYPE_PROP, new Integer(fileextCombo.getSelectionIndex()));
        X3ProjectConfigHelper.setProperty(project, READONLY_PROP, readonlyBox.getSelection());
    }

    private void restoreSavedValues() {
        Integer fileType = (Integer) X3ProjectConfigHelper.getProperty(project, FILETYPE_PROP);
        // A stored index selects the type and loads its list through onExtensionSelected; without
        // one, the list is loaded for the default type, so it is loaded once on either path.
        if (fileType != null && fileType >-1) {
            fileextCombo.select(fileType);
            onExtensionSelected(fileType);
        } else {
            fillFilesList(false);
        }
        
        String filterText = (String) X3ProjectConfigHelper.getProperty(project, FILTER_PROP);
        if (filterText != null && !filterText.isEmpty()) {
            // Setting the filter applies it at once, and again when the background listing arrives
            // through asyncExec, since that call rereads the filter box.
            filterBox.setText(filterText);
            filterBox.setSelection(filterText.length());
            filterBox.selectAll();
        }
        
        Boolean readOnlyState = (Boolean) X3ProjectConfigHelper.getProperty(project, READONLY_PROP);
        if (readOnlyState != null) {
            readonlyBox.setSelection(readOnlyState);
        }
    }
	
	

	private void fillFilesList(boolean includeGeneratedPrograms) {
		final X3FileType fileType = getSelectedFileType();
		// The job runs off the UI thread and waits for a connected session; without one it ends
		// with an error status naming the session's message.
		new X3SessionJob(project, "Filling file list") {
			protected IStatus run(IProgressMonitor monitor) {
				if (waitForSession(monitor)) {
					// The type is read on the UI thread before scheduling, since the job must not
					// touch the combo.
					String folder = session.getX3Session().getFolder();
					X3FileManager fileManager = context.getFileManager();

					if (includeGeneratedPrograms) {							
						fileManager.resetCache();
					}

					String filter = "";
					// An empty filter fetches the whole listing (up to the maximum count);
					// narrowing by the user's filter is done locally by applyListFilter.
					fileNames = fileManager.getFiles(folder, "", filter,
							XdtConstants.MAX_FILES, fileType);
					
					// The list widget can only be changed on the UI thread, so the filtering is
					// posted there after fileNames is set.
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							applyListFilter();
						}
					});
					
					return Status.OK_STATUS;
				} else {
					return new StatusInfo(IStatus.ERROR,
							X3Messages.SELECT_PROJECT_NOTCONNECTED + ": "
									+ session.getStatusMessage());
				}
			}
		}.schedule();
	}

    private String[] getFileNames() {
        // Names may be separated by ';' or ','; "A;B;" gives ["A","B"] because trailing empties
        // are dropped, while "A;;B" keeps an empty middle entry that openEditor skips.
        return filenameBox.getText().split("[;,]");
    }

	private void showAlertMessage() {
		IStatus status = OK_STATUS;
		String[] fileNames = getFileNames();

		// With several names only the count warning is shown, and the method returns before the OK
		// button state is touched, so it keeps its previous state.
		if (fileNames != null && fileNames.length > 1) {
			String msg = NLS.bind(X3Messages.MULTI_FILE_SELECTION_MSG, fileNames.length);		
			if (fileNames.length > MAX_OPEN_FILES) {
				msg += XdtEnvironment.NEW_LINE
						+ NLS.bind(X3Messages.NO_MORE_THAN_MSG, MAX_OPEN_FILES);
			}

			status = createStatus(IStatus.WARNING, msg);
			updateStatus(status);
			return;
		}

		// split drops trailing empty strings, so text made only of separators gives no element.
		String filename = fileNames.length > 0 ? fileNames[0] : "";
		String filenameWithExt = filename + getSelectedExtension();

		IResource res = getProjectFile(filename);

		if (res != null) {
			status = createStatus(IStatus.WARNING,
					NLS.bind(X3Messages.FILE_ALREADY_IN_PROJECT_MSG, res
							.getProjectRelativePath()));
		}

		// This later check replaces the "already in project" warning when both apply, so only the
		// not-in-folder message is shown.
		if (filename != null && !filename.equals("")) {
			if (filesList.indexOf(filename) < 0) {
				status = createStatus(IStatus.WARNING, NLS.bind(
						X3Messages.FILE_NOT_IN_FOLDER_MSG, filenameWithExt));
			} 
		}
		
		updateStatus(status);
		// OK is enabled just when a single non-empty name is present, even if a warning is shown.
		updateButtonsEnableState(filename != null && !filename.equals("") ? OK_STATUS : NOT_OK_STATUS );
	}

	private boolean openEditor(String[] fileNames) {
		if (fileNames == null || fileNames.length == 0) {
			return false;
		}

		// Files go to the container the helper picks for the selected type, or the dialog's own
		// container when it gives none.
		IContainer targetContainer = XdtResourceHelper.getTargetContainer(
				container, getSelectedFileType());
		if (targetContainer == null) {
			targetContainer = container;
		}
		
		String extension = getSelectedExtension();
		int opened = 0;
		for ( String fileName : fileNames ) {
			if (fileName.isEmpty()) {
				continue;
			}
			
			fileName += extension;

			// Only successful opens count toward the cap, so names that fail to open do not use up
			// one of the ten slots.
			if (opened < MAX_OPEN_FILES) {
				if ( openEditor( targetContainer, fileName)) {
					try {
						// Each successful open is followed by a half-second pause on the calling
						// UI thread before the next name.
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}					
					opened++;
				}
			} else {
				// Names past the cap are fetched from the server into the target container only if
				// the project does not already have them, then refreshed so the workspace sees the
				// new file.
				IResource res = XdtResourceHelper.getResource(project, fileName);
				if (res == null) {
					IFile file = targetContainer.getFile(new Path(fileName));
					XdtResourceHelper.getFileFromX3Server(file, true);

					try {
						file.refreshLocal(IResource.DEPTH_ZERO, null);
					} catch (CoreException e) {
						e.printStackTrace();
					}
				}

			}
		}
		
		// True means at least one editor opened; callers save the dialog's choices only in that
		// case.
		if (opened > 0) {
			return true;
		} 
		return false;
	}

    private boolean openEditor(IContainer container, String fileName) {
        // The read-only check box decides how the editor is opened.
        if (EditorHelper.showEditor(container, fileName, readonlyBox.getSelection()) != null) {
            return true;
        }
        return false;
    }

	private IResource getProjectFile(String fileName) {
		// The lookup is project-wide, by the bare name plus the selected extension.
		String filenameWithExt = fileName + getSelectedExtension();
		return XdtResourceHelper.getResource(project, filenameWithExt);
	}

	class FileListEventListener implements MouseListener, SelectionListener {
		private final Shell shell;

		FileListEventListener(Shell shell) {
			this.shell = shell;
		}

		/**
		 * A double-click opens the whole selection and, once something opened, saves the choices
		 * and disposes the shell directly instead of going through okPressed.
		 */
		public void mouseDoubleClick(MouseEvent e) {
			String[] values = filesList.getSelection();
			if ( values.length > 0 && openEditor( values)) {
			    saveParameters();
				shell.dispose();
			}
		}

		public void mouseDown(MouseEvent e) {
		}

		public void mouseUp(MouseEvent e) {
		}

		public void widgetDefaultSelected(SelectionEvent e) {
		}

		public void widgetSelected(SelectionEvent e) {
			String[] values = filesList.getSelection();
			if ( values.length == 0 ) {
				return;
			} else if ( values.length > 1 ) {
				// Several picks are joined with a trailing ';', e.g. ["A","B"] becomes "A;B;",
				// which getFileNames splits back into two names.
				StringBuilder buider = new StringBuilder();
				for (String fileName : values ) {
					buider.append(fileName);
					buider.append(";");
				}
				filenameBox.setText(buider.toString());
			} else {
				filenameBox.setText(values[0]);					
			}			
		}
	}

	private void applyListFilter() {
		// This can run through asyncExec after the dialog has closed, so a disposed list is left
		// alone.
		if ( filesList == null || fileNames == null || filesList.isDisposed() ) {
			return;
		} 
		
		String filter = filterBox.getText();		
		if (filter.isEmpty()) {
			filter = ".*";
		} else {
			// Turn the wildcard filter (? and *) into a prefix regular expression
			filter = "^" + filter + "*";
			// Dots are escaped first, so they match literally; the dots added next by the '?' and
			// '*' replacements are then left unescaped.
			filter = filter.replace(".", "\\.");
			filter = filter.replace('?', '.');
			filter = filter.replace("*", ".*");
		}

		// Case is ignored, and matches() must cover the whole name, which the trailing ".*" leaves
		// open.
		final Pattern pat = Pattern.compile(filter, Pattern.CASE_INSENSITIVE);
		ArrayList<String> filesNameArray = new ArrayList<String>();

		for (String val : fileNames) {
			if (pat.matcher(val).matches()) {
				filesNameArray.add(val);
			}
		}
		filesList.setItems( filesNameArray.toArray(new String[filesNameArray.size()]) );

		return;
	}

	class FilterBoxEventListener implements ModifyListener, KeyListener {
		public void modifyText(ModifyEvent e) {
			applyListFilter();
		}

		public void keyPressed(KeyEvent e) {
			if (e.keyCode == SWT.ARROW_DOWN || e.keyCode == SWT.ARROW_UP
					|| e.keyCode == SWT.PAGE_DOWN || e.keyCode == SWT.PAGE_UP) {
				changeSelection(e.keyCode);
				// Cancelling the key keeps the caret in the filter box from moving.
				e.doit = false;
			}
		}

		public void keyReleased(KeyEvent e) {
		}
		
		private void setSelection(int index) {
            filesList.setSelection(index);

            // Firing a Selection event runs FileListEventListener.widgetSelected, which copies the
            // newly selected name into the file-name box; the index is also carried in keyCode.
            Event event = new Event();
            event.widget = filesList;
            event.keyCode = index;
            filesList.notifyListeners(SWT.Selection, event);
        }

		private void changeSelection(int kind) {
			int index = filesList.getSelectionIndex();
			final int count = filesList.getItemCount();
			final int topIndex = filesList.getTopIndex();
			final int itemHeight = filesList.getItemHeight();
			final Rectangle rect = filesList.getClientArea();

			// Number of whole rows visible, at least 1: a 200-pixel area with 20-pixel rows gives
			// 10.
			final int pageSize = Math.max(1, rect.height / itemHeight);

			int bottomIndex;
			switch (kind) {
			case SWT.PAGE_UP:
				// The first Page Up goes to the top visible row; the next moves a page minus one
				// further up, stopping at 0.
				if (index != topIndex) {
					index = topIndex;
				} else {
					index = Math.max(0, topIndex - (pageSize - 1));
				}
				break;
			case SWT.ARROW_UP:
				if (index > 0)
					index--;
				break;
			case SWT.PAGE_DOWN:
				bottomIndex = topIndex + pageSize - 1;
				// With top 0 and a page of 10, the first Page Down from row 3 goes to row 9; the
				// next goes to 18, clamped to the last item.
				if (index != bottomIndex) {
					index = bottomIndex;
				} else {
					index = bottomIndex + pageSize - 1;
				}
				if (count > 0) {
					index = Math.min(count - 1, index);
				}
				break;
			case SWT.ARROW_DOWN:
				// With no selection the index is -1, so Down selects the first item, while Up
				// leaves it at -1.
				if (index < count - 1)
					index++;
				break;
			default:
				break;
			}

			setSelection(index);
		}
	}

	private static IStatus createStatus(int severity, String message) {
		return new StatusInfo(severity, message);
	}


	class UpperCaseControler implements VerifyListener {
		public void verifyText(VerifyEvent e) {
				
			X3FileType selectedType = getSelectedFileType();
						
			// Text typed or pasted is upper-cased before it is inserted, so the filter and names
			// follow that type's upper-case form.
			if ( selectedType.isUppercased()) {
				e.text = e.text.toUpperCase();
			}
			return;			
		}
	}
}
