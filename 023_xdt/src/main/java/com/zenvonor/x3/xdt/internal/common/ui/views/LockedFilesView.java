/*
 * Shows the locked-file list held by LockedFilesManager in a five-column table that sorts by a
 * clicked header. The table's input is rebuilt from the manager whenever X3LockedFileJob notifies
 * the view through updateFilesList or updateDisplay, or a refresh runs. A refresh from the server
 * runs an X3SessionJob that asks the session to update its list, then re-reads the manager on the
 * UI thread through asyncExec. Each selection change re-checks the unlock action against the
 * current project's X3 user and the lock preferences. The view registers with the job once its
 * controls exist and unregisters on dispose, and the sorter's column and direction pass through
 * the memento.
 */
package com.zenvonor.x3.xdt.internal.common.ui.views;

import com.zenvonor.x3.xdt.common.core.X3FileType;
import com.zenvonor.x3.xdt.common.core.XdtConstants;
import com.zenvonor.x3.xdt.common.core.agent.client.XdtFileInfo;
import com.zenvonor.x3.xdt.common.core.connector.X3SessionJob;
import com.zenvonor.x3.xdt.common.ui.X3Messages;
import com.zenvonor.x3.xdt.common.ui.editor.EditorHelper;
import com.zenvonor.x3.xdt.internal.common.core.X3CommonCore;
import com.zenvonor.x3.xdt.internal.common.core.X3ProjectContext;
import com.zenvonor.x3.xdt.internal.common.ui.utils.X3LockedFileJob;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ViewPart;

/**
 * View of the files locked on the X3 server of the current project: file, computer, user, date and
 * project. It is refreshed by the locked-file job; a file can be opened by a double click and,
 * when the lock preferences allow it, unlocked.
 */
public class LockedFilesView extends ViewPart implements ILockedFilesListener, IDelayedSelectionChangeListener {

	/** Identifier of the view */
	public static final String ID = "com.zenvonor.x3.xdt.common.ui.LockedFilesView"; //$NON-NLS-1$

	private TableViewer viewer;
	private X3ViewerSorter sorter;
	private IMemento memento;
	private LockedFilesManager manager;
	private Action refreshAction;
	private Action unlockAction;

	@Override
	public void init(IViewSite site, IMemento memento) throws PartInitException {
		super.init(site, memento);
		// Kept because the sorter is only created later, in createPartControl, and restored from
		// it there; null when the view has no saved state.
		this.memento = memento;
	}

	@Override
	public void createPartControl(Composite parent) {
		parent.setLayout(new FillLayout());
		this.viewer = new TableViewer(parent, SWT.MULTI | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
		Table table = this.viewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		String[] titles = { X3Messages.LOCKED_FILES_VIEW_PROGRAM, X3Messages.LOCKED_FILES_VIEW_COMPUTER,
				X3Messages.LOCKED_FILES_VIEW_USER, X3Messages.LOCKED_FILES_VIEW_DATE, X3Messages.LOCKED_FILES_VIEW_PROJECT };
		// Pixel widths, in the same order as the titles; the loop indexes both arrays by i, so
		// they must stay the same length.
		int[] widths = { 160, 120, 100, 140, 120 };
		final LockedFilesLabelProvider labels = new LockedFilesLabelProvider();
		@SuppressWarnings("rawtypes")
		Comparator[] comparators = new Comparator[titles.length];
		for (int i = 0; i < titles.length; i++) {
			TableColumn column = new TableColumn(table, SWT.LEFT);
			column.setText(titles[i]);
			column.setWidth(widths[i]);
			// Each comparator compares the label provider's text for its own column, ignoring
			// case. String.valueOf turns null text into "null", so compareToIgnoreCase never
			// receives null.
			final int index = i;
			comparators[i] = new Comparator<Object>() {
				@Override
				public int compare(Object o1, Object o2) {
					return String.valueOf(labels.getColumnText(o1, index)).compareToIgnoreCase(
							String.valueOf(labels.getColumnText(o2, index)));
				}
			};
		}
		this.viewer.setContentProvider(ArrayContentProvider.getInstance());
		this.viewer.setLabelProvider(labels);
		// table.getColumns() returns the columns in creation order, so comparators[i] matches
		// column i. The memento is applied before setSorter, so the first sort already uses the
		// restored column.
		this.sorter = new X3ViewerSorter(this.viewer, table.getColumns(), comparators);
		if (this.memento != null) {
			this.sorter.init(this.memento);
		}
		this.viewer.setSorter(this.sorter);
		this.viewer.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				// The editor opens in the project that is current at the time of the click, not in
				// the row's project column; nothing opens when no project is current.
				Object element = ((IStructuredSelection) event.getSelection()).getFirstElement();
				IProject project = EditorHelper.getCurrentProject();
				if (element instanceof XdtFileInfo && project != null) {
					EditorHelper.showEditor(project, ((XdtFileInfo) element).getCode(), true);
				}
			}
		});
		this.viewer.addSelectionChangedListener(e -> updateActions());
		createActions();
		this.manager = new LockedFilesManager();
		// ArrayContentProvider takes a plain array, so the manager's list is copied with toArray,
		// here and on each refresh.
		this.viewer.setInput(this.manager.getFilesList().toArray());
		// Registered only after the viewer and manager exist, because each callback calls refresh,
		// which uses both.
		X3LockedFileJob.addChangeListener(this);
		// The selection is still empty here, so the unlock action starts disabled.
		updateActions();
	}

	private void createActions() {
		this.refreshAction = new Action(X3Messages.REFRESH_ACTION) {
			@Override
			public void run() {
				refresh(true);
			}
		};
		this.refreshAction.setToolTipText(X3Messages.REFRESH_ACTION_TIP);
		this.unlockAction = new Action(X3Messages.UNLOCK_ACTION) {
			@Override
			public void run() {
				unlockSelection();
			}
		};
		IToolBarManager toolBar = getViewSite().getActionBars().getToolBarManager();
		toolBar.add(this.refreshAction);
		toolBar.add(this.unlockAction);
	}

	/**
	 * Unlocking needs the "allow unlock" preference; files locked by another user also need
	 * "allow unlock all".
	 */
	private boolean canUnlock(XdtFileInfo info, String currentUser) {
		// Example: with "allow unlock" on and "allow unlock all" off, a file locked by "ADMIN" can
		// be unlocked by current user "admin" (the match ignores case), but a file locked by
		// another user cannot.
		if (!X3CommonCore.getDefault().getBooleanOption(XdtConstants.PREFERENCES_LOCKED_FILES_ALLOW_UNLOCK)) {
			return false;
		}
		return info.getUser().equalsIgnoreCase(currentUser)
				|| X3CommonCore.getDefault().getBooleanOption(XdtConstants.PREFERENCES_LOCKED_FILES_ALLOW_UNLOCK_ALL);
	}

	private List<XdtFileInfo> getSelectedFiles() {
		List<XdtFileInfo> files = new ArrayList<XdtFileInfo>();
		for (Object o : ((IStructuredSelection) this.viewer.getSelection()).toList()) {
			if (o instanceof XdtFileInfo) {
				files.add((XdtFileInfo) o);
			}
		}
		return files;
	}

	private void updateActions() {
		IProject project = EditorHelper.getCurrentProject();
		List<XdtFileInfo> files = getSelectedFiles();
		// One selected file that fails canUnlock disables the action for the whole selection.
		boolean enabled = project != null && !files.isEmpty();
		if (enabled) {
			String user = X3ProjectContext.get(project).getX3User();
			for (XdtFileInfo info : files) {
				enabled &= canUnlock(info, user);
			}
		}
		this.unlockAction.setEnabled(enabled);
	}

	private void unlockSelection() {
		final IProject project = EditorHelper.getCurrentProject();
		final List<XdtFileInfo> files = getSelectedFiles();
		// The project and selection are read on the UI thread before the job starts; the captured
		// list stays fixed even if the selection changes while the job runs.
		if (project == null || files.isEmpty()) {
			return;
		}
		new X3SessionJob(project, X3Messages.UNLOCK_ACTION) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// If no session becomes available, the job is cancelled and no file is unlocked.
				if (!waitForSession(monitor)) {
					return Status.CANCEL_STATUS;
				}
				String folder = this.session.getX3Session().getFolder();
				for (XdtFileInfo info : files) {
					String code = info.getCode();
					// The code is split at its last dot: "PROG.src" gives name "PROG" and
					// extension "src". A code with no dot, or whose only dot is its first
					// character, keeps the whole code as its name and an empty extension.
					int dot = code.lastIndexOf('.');
					String name = dot > 0 ? code.substring(0, dot) : code;
					X3FileType type = X3FileType.getTypeFromExtension(dot > 0 ? code.substring(dot + 1) : ""); //$NON-NLS-1$
					this.session.getX3Session().unlockFile(folder, type, name);
					X3CommonCore.logInfo(X3Messages.UNLOCK_ACTION_LOG_MSG + " " + code); //$NON-NLS-1$
				}
				// Runs on the job thread once every file is processed; it schedules a new job that
				// reloads the list from the server.
				refresh(true);
				return Status.OK_STATUS;
			}
		}.schedule();
	}

	/**
	 * Reload the list of the locked files and show it
	 * @param fromServer ask the server again, else show the session's last list
	 */
	private void refresh(final boolean fromServer) {
		final IProject project = EditorHelper.getCurrentProject();
		// Without a current project, a server refresh falls through to redisplaying the manager's
		// current list.
		if (fromServer && project != null) {
			new X3SessionJob(project, X3Messages.REFRESH_ACTION) {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					if (this.session.hasStatusConnected()) {
						this.session.getX3Session().updateLockedFilesList();
					}
					// The local list is redisplayed even when the session is not connected, so the
					// view still shows whatever the manager holds.
					refresh(false);
					return Status.OK_STATUS;
				}
			}.schedule();
			return;
		}
		// Callers include job threads and listener callbacks, so the table is touched only on the
		// UI thread. The disposal check covers a view that closes before the runnable runs.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				if (LockedFilesView.this.viewer != null && !LockedFilesView.this.viewer.getTable().isDisposed()) {
					LockedFilesView.this.viewer.setInput(LockedFilesView.this.manager.getFilesList().toArray());
					updateActions();
				}
			}
		});
	}

	@Override
	public void updateFilesList(ArrayList<IResource> files) {
		refresh(false);
	}

	@Override
	public void updateDisplay() {
		refresh(false);
	}

	@Override
	public void saveState(IMemento memento) {
		super.saveState(memento);
		// The sorter is null when createPartControl never ran, and then nothing is saved.
		if (this.sorter != null) {
			this.sorter.saveState(memento);
		}
	}

	@Override
	public void setFocus() {
		this.viewer.getControl().setFocus();
	}

	@Override
	public void dispose() {
		// Unregistered first, so the job stops calling refresh on a view that is being disposed.
		X3LockedFileJob.removeChangeListener(this);
		super.dispose();
	}
}
