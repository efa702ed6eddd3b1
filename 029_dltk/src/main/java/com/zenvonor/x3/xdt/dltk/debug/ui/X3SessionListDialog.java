/*
 * Shows the server sessions a debugger can attach to and lets the user attach to one.
 * createDialogArea builds the table and filter checkboxes, restores their saved states, then calls
 * fillSessionsList. That method runs a background job that stores session type labels, the session
 * list and the OS login in fields, then refreshes the viewer on the UI thread.
 * BasicContentProvider turns the stored sessions into string rows whose order matches the column
 * order, and SessionListEventListener keeps the status in step with the selection. OK and
 * double-click both go through doAttach, which finds the chosen session by its Id cell text and
 * schedules the attach in a second job.
 */
package com.zenvonor.x3.xdt.dltk.debug.ui;

import com.zenvonor.x3.xdt.common.core.agent.client.XdtSessionInfo;
import com.zenvonor.x3.xdt.common.core.connector.IX3Session;
import com.zenvonor.x3.xdt.common.core.connector.X3ProjectConfigHelper;
import com.zenvonor.x3.xdt.common.core.connector.X3SessionJob;
import com.zenvonor.x3.xdt.common.core.connector.invoke.X3RawResult;
import com.zenvonor.x3.xdt.common.core.diagnostics.StatusInfo;
import com.zenvonor.x3.xdt.common.ui.X3Messages;
import com.zenvonor.x3.xdt.common.ui.editor.EditorHelper;
import com.zenvonor.x3.xdt.common.ui.ui.X3StatusDialog;
import com.zenvonor.x3.xdt.common.ui.utils.X3BasicComparator;
import com.zenvonor.x3.xdt.common.ui.utils.X3ColumnType;
import com.zenvonor.x3.xdt.common.ui.utils.X3SortableColumn;
import com.zenvonor.x3.xdt.dltk.internal.debug.ui.view.X3DebugViewLabelProvider;
import com.zenvonor.x3.xdt.dltk.internal.debug.ui.view.X3DebugViewMessages;
import com.zenvonor.x3.xdt.dltk.internal.launching.X3RunHelper;
import com.zenvonor.x3.xdt.internal.common.ui.X3PluginImages;
import com.zenvonor.x3.xdt.internal.common.ui.views.X3ViewerSorter;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class X3SessionListDialog extends X3StatusDialog {
	/**
	 * Dialog settings keys for the checkbox states. SHOW_ALL_PROCESS is only read, as a fallback
	 * when SHOW_ALL_X3LOGIN holds nothing, and is never written.
	 */
	private static final String SHOW_ALL_PROCESS = "SHOW_ALL_PROCESS"; //$NON-NLS-1$
	private static final String SHOW_ALL_X3LOGIN = "SHOW_ALL_X3LOGIN"; //$NON-NLS-1$
	private static final String SHOW_ALL_SYSTEM_LOGIN = "SHOW_ALL_SYSTEM_LOGIN"; //$NON-NLS-1$
	private static final String SHOW_ALL_FOLDER = "SHOW_ALL_FOLDER"; //$NON-NLS-1$
	private X3SortableColumn[] columns;
	/**
	 * Index of the Id column in getColumns and in every row array built by BasicContentProvider;
	 * the three must stay in sync.
	 */
	private static final int ID_INDEX = 5;
	/**
	 * Written by the fill job's thread and read by selectionChanged on the UI thread; stays null
	 * until the first fill finishes.
	 */
	private volatile String actualOsLogin;
	/**
	 * Labels indexed by session type number, set by the fill job; null until the server returns a
	 * non-blank menu.
	 */
	private String[] sessionTypes;
	private X3ViewerSorter sorter;

	/**
	 * Built lazily because the widths are converted from character counts with the dialog's font
	 * metrics. The array order defines the column index used by ID_INDEX, the sorter comparators
	 * and the row arrays.
	 */
	private X3SortableColumn[] getColumns() {
		if (columns == null) {
			columns = new X3SortableColumn[] { new X3SortableColumn(X3DebugViewMessages.Client_title, convertWidthInCharsToPixels(20)),
					new X3SortableColumn(X3DebugViewMessages.User_title, convertWidthInCharsToPixels(12)),
					new X3SortableColumn(X3DebugViewMessages.Folder_title, convertWidthInCharsToPixels(10)),
					new X3SortableColumn(X3DebugViewMessages.Function_title, convertWidthInCharsToPixels(12)),
					new X3SortableColumn(X3DebugViewMessages.Port_title, convertWidthInCharsToPixels(7), X3ColumnType.INTEGER_TYPE),
					new X3SortableColumn(X3DebugViewMessages.Id_title, convertWidthInCharsToPixels(10), X3ColumnType.INTEGER_TYPE),
					new X3SortableColumn(X3DebugViewMessages.Type_title, convertWidthInCharsToPixels(14)),
					new X3SortableColumn(X3DebugViewMessages.IpAddress_title, convertWidthInCharsToPixels(14)),
					new X3SortableColumn(X3DebugViewMessages.Server_title, convertWidthInCharsToPixels(20)),
					new X3SortableColumn(X3DebugViewMessages.X3SessionListDialog_OS_LOGIN, convertWidthInCharsToPixels(12)) };
		}
		return columns;
	}

	private Label countLabel = null;
	private TableViewer sessionsViewer = null;
	private Button showAllLoginsChk;
	private Button showAllSystemLoginsChk;
	private Button showAllFoldersChk;
	/**
	 * Whole list from the latest fetch, replaced by each fill job and read by the content provider
	 * and doAttach.
	 */
	private XdtSessionInfo[] sessions;

	public X3SessionListDialog(Shell parent) {
		super(parent);
		// The title shows a placeholder until the fill job binds in the resolved host name.
		setTitle(NLS.bind(X3Messages.ATTACH_X3_PROCESS_TITLE, "...")); //$NON-NLS-1$
		setStatusLineAboveButtons(false);

	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		final Image dialogIcon = X3PluginImages.DESC_ATTACH_PROCESS.createImage();
		shell.setImage(dialogIcon);

	}

	@Override
	protected void initializeBounds() {
		super.initializeBounds();
		Shell shell = getShell();
		// Minimum size in character units, 148 wide by 20 high, so the ten columns stay readable.
		int width = 148;
		int height = 20;
		shell.setMinimumSize(convertWidthInCharsToPixels(width), convertHeightInCharsToPixels(height));

		updateButtonsEnableState(new StatusInfo(IStatus.WARNING, "")); //$NON-NLS-1$
	}

	@Override
	protected boolean isResizable()
	{
		return true;
	}

	@Override
	public boolean isHelpAvailable()
	{
		return false;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Three grid columns: the count label and the table span all three, while the checkboxes
		// and the refresh button share the rows below.
		GridLayoutFactory.fillDefaults().numColumns(3)
				.margins(convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN), convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN))
				.spacing(convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING), convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING)).generateLayout(container);

		createContentsArea(container);
		applyDialogFont(container);
		// Must run before fillSessionsList, which reads the checkbox states to build the server
		// filter.
		restoreSettings();
		fillSessionsList();
		return container;
	}

	private void createContentsArea(Composite composite) {
		countLabel = new Label(composite, SWT.LEFT | SWT.WRAP);
		GridDataFactory.defaultsFor(countLabel).align(GridData.FILL, GridData.FILL).span(3, SWT.DEFAULT).applyTo(countLabel);

		sessionsViewer = new TableViewer(composite, SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);

		Table table = sessionsViewer.getTable();
		GridDataFactory.defaultsFor(table).align(GridData.FILL, GridData.FILL).span(3, SWT.DEFAULT).applyTo(table);

		// One listener serves two roles: selection changes update the status and a double-click
		// attaches.
		SessionListEventListener sessionListEventListener = new SessionListEventListener(composite.getShell());
		sessionsViewer.addSelectionChangedListener(sessionListEventListener);
		table.addMouseListener(sessionListEventListener);

		table.setLinesVisible(true);
		sessionsViewer.setUseHashlookup(true);

		sessionsViewer.setLabelProvider(new X3DebugViewLabelProvider());

		BasicContentProvider contentProvider = new BasicContentProvider();
		sessionsViewer.setContentProvider(contentProvider);
		// The provider itself is the input; getElements ignores it and reads the sessions field,
		// so refresh() picks up whatever the job stored last.
		sessionsViewer.setInput(contentProvider);

		// The count is reset on every paint, so it follows each refresh without an explicit call.
		table.addPaintListener(new PaintListener() {

			@Override
			public void paintControl(PaintEvent e) {
				setCountMessage();
			}
		});

		// Columns must exist before the sorter is built, because the sorter is given the table's
		// columns.
		createColumns();

		createTableSorter();

		// Toggling any filter checkbox refetches the list with the new filter.
		final SelectionAdapter showAllSelectionListerner = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				fillSessionsList();
			}
		};

		showAllLoginsChk = new Button(composite, SWT.CHECK);
		GridDataFactory.defaultsFor(showAllLoginsChk).align(GridData.BEGINNING, GridData.FILL).applyTo(showAllLoginsChk);
		showAllLoginsChk.setText(X3DebugViewMessages.X3SessionListDialog_SHOW_ALL_X3LOGIN);
		showAllLoginsChk.addSelectionListener(showAllSelectionListerner);

		showAllSystemLoginsChk = new Button(composite, SWT.CHECK);
		GridDataFactory.defaultsFor(showAllSystemLoginsChk).align(GridData.BEGINNING, GridData.FILL).applyTo(showAllSystemLoginsChk);
		showAllSystemLoginsChk.setText(X3DebugViewMessages.X3SessionListDialog_SHOW_ALL_SYSTEM_LOGIN);
		showAllSystemLoginsChk.addSelectionListener(showAllSelectionListerner);

		showAllFoldersChk = new Button(composite, SWT.CHECK);
		GridDataFactory.defaultsFor(showAllFoldersChk).align(GridData.BEGINNING, GridData.FILL).applyTo(showAllFoldersChk);
		showAllFoldersChk.setText(X3DebugViewMessages.X3SessionListDialog_SHOW_ALL_FOLDER);
		showAllFoldersChk.addSelectionListener(showAllSelectionListerner);

		Button refreshBtn = new Button(composite, SWT.PUSH | SWT.CENTER);
		GridDataFactory.defaultsFor(refreshBtn).align(SWT.END, GridData.FILL).applyTo(refreshBtn);
		refreshBtn.setText(X3Messages.REFRESH_ACTION);
		refreshBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				fillSessionsList();
			}
		});

		if (table.getItemCount() > 0)
		{
			table.select(0);
		}
		table.setFocus();
	}

	@Override
	protected Button createButton(Composite parent, int id, String label, boolean defaultButton) {
		// Only the OK button is relabelled; other buttons keep their labels.
		if (id == IDialogConstants.OK_ID) {
			label = X3Messages.ATTACH_LABEL;
		}
		return super.createButton(parent, id, label, defaultButton);
	}

	@Override
	protected void okPressed() {
		// Null when nothing is selected; doAttach then does nothing, yet the dialog still closes
		// through super.okPressed whatever doAttach returns.
		String processId = getSelectedProcessId();

		doAttach(processId);

		super.okPressed();
	}

	@Override
	protected void cancelPressed() {
		super.cancelPressed();
	}

	@Override
	public boolean close() {
		// Settings are saved only while the shell exists, because saveSettings reads the checkbox
		// selections.
		if (getShell() != null && !getShell().isDisposed()) {
			saveSettings();
		}
		return super.close();
	}

	private void restoreSettings() {
		IDialogSettings settings = getDialogBoundsSettings();
		if (settings != null) {
			String s = settings.get(SHOW_ALL_X3LOGIN);
			// getBoolean on a missing key yields false, so with neither key stored the box starts
			// unchecked.
			if (s == null || s.isEmpty()) { // fall back to the legacy key
				showAllLoginsChk.setSelection(settings.getBoolean(SHOW_ALL_PROCESS));
			} else {
				showAllLoginsChk.setSelection(settings.getBoolean(SHOW_ALL_X3LOGIN));
			}
			showAllSystemLoginsChk.setSelection(settings.getBoolean(SHOW_ALL_SYSTEM_LOGIN));
			showAllFoldersChk.setSelection(settings.getBoolean(SHOW_ALL_FOLDER));
		}
	}

	private void saveSettings() {
		IDialogSettings settings = getDialogBoundsSettings();
		if (settings != null) {
			// Once this key is written, restoreSettings no longer consults the legacy key.
			settings.put(SHOW_ALL_X3LOGIN, showAllLoginsChk.getSelection());
			settings.put(SHOW_ALL_SYSTEM_LOGIN, showAllSystemLoginsChk.getSelection());
			settings.put(SHOW_ALL_FOLDER, showAllFoldersChk.getSelection());
		}
	}

	private void createColumns() {
		Table sessionsTable = sessionsViewer.getTable();
		TableLayout layout = new TableLayout();
		sessionsTable.setLayout(layout);
		sessionsTable.setHeaderVisible(true);

		X3SortableColumn[] columns = getColumns();
		ColumnPixelData[] defaultColumnLayouts = getDefaultColumnLayouts();
		// Both arrays come from getColumns, so they have the same length and order.
		for (int i = 0; i < columns.length; i++) {
			layout.addColumnData(defaultColumnLayouts[i]);
			TableColumn tc = new TableColumn(sessionsTable, SWT.NONE, i);
			if (columns[i].isNumber()) {
				tc.setAlignment(SWT.RIGHT);
			}
			tc.setText(columns[i].getTitle());
			tc.setResizable(defaultColumnLayouts[i].resizable);
			// Columns can be dragged, but TableItem.getText uses the creation index, so ID_INDEX
			// still reads the Id cell after reordering.
			tc.setMoveable(true);

		}
	}

	private ColumnPixelData[] getDefaultColumnLayouts() {
		X3SortableColumn[] columns = getColumns();
		ColumnPixelData[] datas = new ColumnPixelData[columns.length];
		for (int i = 0; i < columns.length; i++) {
			int width = columns[i].getDefaultSize();
			// A width of zero or less gives a fixed column; every width here comes from a positive
			// character count.
			boolean resizable = width > 0;
			datas[i] = new ColumnPixelData(width, resizable, resizable);
		}
		return datas;
	}

	/**
	 * Returns false when the id is null, matches no stored session, or the user cancels the login
	 * warning; otherwise true once the job is scheduled. The job's own outcome is not reflected in
	 * the result.
	 */
	private boolean doAttach(final String processIdStr) {
		if (processIdStr == null) {
			return false;
		}
		XdtSessionInfo selectedSession = null;
		// Sessions are matched by the same getId text that fills the Id cell.
		for (XdtSessionInfo process : sessions) {
			if (process.getId().equals(processIdStr)) {
				selectedSession = process;
				break;
			}
		}
		if (selectedSession == null) {
			return false;
		}
		boolean attach = true;
		final IProject project = EditorHelper.getCurrentProject();
		String projectUser = X3ProjectConfigHelper.getX3Login(project);
		String sessionUser = selectedSession.getUser();
		// When the session's login differs from the project's configured login, a warning box asks
		// for confirmation and Cancel stops the attach.
		if (!sessionUser.equals(projectUser)) {
			MessageBox msgBox = new MessageBox(getParentShell(), SWT.ICON_WARNING | SWT.OK | SWT.CANCEL);
			msgBox.setText(X3DebugViewMessages.X3SessionListDialog_X3_LOGINS_DIFFER_TITLE);
			msgBox.setMessage(X3DebugViewMessages.X3SessionListDialog_X3_LOGINS_DIFFER);
			attach = msgBox.open() != SWT.CANCEL;
		}
		if (attach) {
			final String host = selectedSession.getMachine();
			// Copied into final locals so the anonymous job can capture them.
			final String pid = processIdStr;
			final int port = selectedSession.getPort();
			new X3SessionJob(project, "Attach to process") {
				@Override
				protected IStatus run(final IProgressMonitor monitor) {
					if (session.hasStatusConnected()) {
						X3RawResult res = null;
						// Ids containing a dash skip the pending run event and go straight to
						// attachProcess.
						if (!pid.contains("-")) { //$NON-NLS-1$
							res = X3RunHelper.addPendingRunEvent(project, pid, "ATT"); //$NON-NLS-1$
							if (!res.success()) {
								String error = res.getRawValue();
								// The raw value of a failed request selects the message: "2" and
								// "3" have their own messages and any other value gets the generic
								// submit failure.
								if ("2".equals(error)) {
									return new StatusInfo(IStatus.ERROR, X3DebugViewMessages.X3SessionListDialog_CANT_FIND_SESSION);
								} else if ("3".equals(error)) {
									return new StatusInfo(IStatus.ERROR, X3DebugViewMessages.X3SessionListDialog_SESSION_BUZY);
								} else {
									return new StatusInfo(IStatus.ERROR, X3DebugViewMessages.X3SessionListDialog_SUBMIT_FAILED);
								}
							}
						}
						res = session.getX3Session().attachProcess(host, port, pid);
						if (res == null || !res.success()) {
							// If attaching by host name fails or returns null, one more try uses
							// the resolved IP address; if the name cannot be resolved, the first
							// result is kept.
							try {
								InetAddress hostAddr = InetAddress.getByName(host);
								res = session.getX3Session().attachProcess(hostAddr.getHostAddress(), port, pid);
							} catch (UnknownHostException ignore) {
							}
						}
						if (res != null && res.success()) {
							return StatusInfo.OK_STATUS;
						} else {
							// A null result has no message of its own, so a fixed text is used.
							return new StatusInfo(IStatus.ERROR, res == null ? "Cannot attach to process" : res.getMessage());
						}
					}
					return new StatusInfo(IStatus.ERROR, X3DebugViewMessages.X3SessionListDialog_NOT_CONNECTED);
				}
			}.schedule();
		}
		return attach;
	}

	private void fillSessionsList() {
		// Checkbox states are read here on the UI thread, because SWT widgets cannot be read from
		// the job's thread.
		final IProject project = EditorHelper.getCurrentProject();
		final boolean showAllLogins = showAllLoginsChk.getSelection();
		final boolean showAllSystemLogins = showAllSystemLoginsChk.getSelection();
		final boolean showAllFolders = showAllFoldersChk.getSelection();
		new X3SessionJob(project, "Filling session list") {
			@Override
			protected IStatus run(final IProgressMonitor monitor) {
				if (waitForSession(monitor)) {
					IX3Session x3Session = session.getX3Session();
					actualOsLogin = x3Session.getActualSystemLogin();
					String mn = x3Session.getLocalMenu(924, -1, 1);
					if (mn != null && !mn.trim().isEmpty()) {
						// The menu text is split on backspace characters; each entry is trimmed
						// and, when " - " occurs after its first character, only the text after it
						// is kept, so "1 - Web" becomes "Web".
						sessionTypes = mn.split("\b"); //$NON-NLS-1$
						for (int i = 0; i < sessionTypes.length; i++) {
							String st = sessionTypes[i] = sessionTypes[i].trim();
							int pos = st.indexOf(" - "); //$NON-NLS-1$
							if (pos > 0) {
								sessionTypes[i] = st.substring(pos + 3);
							}
						}
					}
					// Bit 0x01 is always set, 0x02 is added when all logins are not shown, and
					// 0x04 when all system logins are not shown; with both boxes unchecked the
					// server receives "7", and with only the logins box checked it receives "5".
					int filter = 0x01;
					if (!showAllLogins) {
						filter += 0x02;
					}
					if (!showAllSystemLogins) {
						filter += 0x04;
					}
					// With the folders box unchecked, the list is limited to the session's current
					// folder.
					if (!showAllFolders) {
						sessions = x3Session.getSessionsList(x3Session.getFolder(), String.valueOf(filter));
					} else {
						sessions = x3Session.getSessionsList(String.valueOf(filter));
					}
					final String host = x3Session.getConnectionConfig().getResolvedHostname();
					// Viewer and title updates must run on the UI thread; the dispose check covers
					// a dialog closed before the job finished.
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							if (!sessionsViewer.getControl().isDisposed()) {
								setTitle(NLS.bind(X3Messages.ATTACH_X3_PROCESS_TITLE, host));
								sessionsViewer.refresh();
								// After each refresh the status again demands a selection until
								// selectionChanged updates it.
								updateStatus(new StatusInfo(IStatus.ERROR, X3DebugViewMessages.X3SessionListDialog_SELECT_PROCESS));
							}
						}
					});
					return Status.OK_STATUS;

				}
				// Reached when waitForSession returns false; the job's status message is appended
				// to explain why.
				return new StatusInfo(IStatus.ERROR, X3DebugViewMessages.X3SessionListDialog_NOT_CONNECTED + ": " + session.getStatusMessage()); //$NON-NLS-1$
			}
		}.schedule();
	}

	private void createTableSorter() {
		X3SortableColumn columns[] = getColumns();
		// One comparator per column, built from the column's type, so Port and Id sort as integers
		// and the rest as text.
		Comparator[] comparators = new Comparator[columns.length];
		for (int i = 0; i < columns.length; i++) {
			comparators[i] = new X3BasicComparator(i, columns[i].getType());
		}
		this.sorter = new X3ViewerSorter(this.sessionsViewer, this.sessionsViewer.getTable().getColumns(), comparators);
		this.sessionsViewer.setSorter(sorter);

	}

	/**
	 * Reads the Id cell of the first selected row; returns null when no row is selected.
	 */
	protected String getSelectedProcessId() {
		String id = null;
		TableItem[] selected = sessionsViewer.getTable().getSelection();
		if (selected.length > 0) {
			id = selected[0].getText(ID_INDEX);
		}
		return id;
	}

	protected void setCountMessage() {
		if (countLabel != null) {
			countLabel.setText(sessionsViewer.getTable().getItemCount() + X3DebugViewMessages.X3SessionListDialog_SESSION_COUNT);
		}
	}

	/**
	 * Non-static inner class, so it calls the dialog's doAttach, close and updateStatus directly.
	 */
	class SessionListEventListener implements MouseListener, ISelectionChangedListener {
		SessionListEventListener(Shell shell) {

		}

		@Override
		public void mouseDoubleClick(MouseEvent e) {
			String processId = getSelectedProcessId();
			// The dialog closes only when doAttach went ahead; a cancelled warning or an unknown
			// id leaves it open.
			if (doAttach(processId)) {
				close();
			}
		}

		@Override
		public void mouseDown(MouseEvent e) {
		}

		@Override
		public void mouseUp(MouseEvent e) {
		}

		@Override
		public void selectionChanged(SelectionChangedEvent event) {
			IStructuredSelection sel = null;
			if (event.getSelection() instanceof IStructuredSelection) {
				sel = (IStructuredSelection) event.getSelection();
			}
			// An empty or non-structured selection keeps the status at an error asking for a
			// selection.
			if (sel == null || sel.size() <= 0) {
				updateStatus(new StatusInfo(IStatus.ERROR, X3DebugViewMessages.X3SessionListDialog_SELECT_PROCESS));
			} else {
				Object elt = sel.getFirstElement();
				String osLogin = null;
				if (elt instanceof String[]) {
					// Index 9 is the OS login cell of the row arrays built by
					// BasicContentProvider.
					osLogin = ((String[]) elt)[9];
					String s = ((String[]) elt)[1];
				}
				// Warns when the row's OS login differs from the login the connection runs as;
				// while actualOsLogin is still null, any selection gets OK.
				if (actualOsLogin != null && !actualOsLogin.equals(osLogin)) {
					updateStatus(new StatusInfo(IStatus.WARNING, NLS.bind(X3DebugViewMessages.X3SessionListDialog_SAME_SYSTEM_LOGIN, actualOsLogin)));
				} else {
					updateStatus(StatusInfo.OK_STATUS);
				}
			}
		}
	}

	class BasicContentProvider implements IStructuredContentProvider {
		@Override
		public Object[] getElements(Object inputElement) {
			// Rows are rebuilt from the sessions field on every call, and sessions that are not
			// attachable are left out.
			List<String[]> list = new ArrayList<>();
			if (sessions != null) {
				for (XdtSessionInfo process : sessions) {
					if (process.isAttachable()) {
						int styp = process.getType();
						// The type label is used only when the index is within sessionTypes; a
						// missing, empty or "#" label becomes the number in brackets, so type 7
						// with five labels shows "[7]".
						String st = sessionTypes != null && sessionTypes.length > styp && styp >= 0 ? sessionTypes[styp] : ""; //$NON-NLS-1$
						if (st.isEmpty() || st.equals("#")) { //$NON-NLS-1$
							st = "[" + styp + "]"; //$NON-NLS-1$ //$NON-NLS-2$
						}
						// Element order must match getColumns: Id at ID_INDEX (5) and OS login at
						// 9.
						String[] element = { process.getHost(), process.getUser(), process.getFolder(), process.getFunction(), Integer.toString(process.getPort()),
								process.getId(), st, process.getAddress(), process.getMachine(), process.getOsUser() };
						list.add(element);
					}
				}
			}
			// Returns an empty array when no sessions have been fetched yet.
			return list.toArray(new String[list.size()][]);
		}

		@Override
		public void dispose() {
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	}
}
