/*
 * Lets the user pick one or more files from the local disk and links each into a workspace
 * container, opening an editor for new links. selectionChanged records the selection and enables
 * the action only while a current project exists; run() resolves the target container from that
 * selection, falling back to the editor's current container, then shows the file dialog. Each
 * chosen file whose name is not already found in the container becomes a linked IFile pointing at
 * the local path. Editor opening is capped per run, so large selections still get linked but not
 * all opened.
 */
package com.zenvonor.x3.xdt.common.ui.editor;

import com.zenvonor.x3.xdt.common.core.X3FileType;
import com.zenvonor.x3.xdt.common.core.XdtResourceHelper;
import com.zenvonor.x3.xdt.common.ui.X3Messages;
import com.zenvonor.x3.xdt.internal.common.core.X3CommonCore;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

public class X3GetLocalFileAction extends Action implements
	IWorkbenchWindowActionDelegate {

	/**
	 * Cap on editors opened in one run.
	 */
	private static final int MAX_OPEN_FILES = 10;
	/**
	 * Set by selectionChanged and read in run() to choose the container the links go into.
	 */
	private ISelection lastSelection;

	@Override
	public void init(IWorkbenchWindow window) {

	}
	
	@Override
	public void run() {
		IWorkbenchWindow worbenchWindow = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow();
		// The recorded selection takes priority; the current container is used only when no
		// container can be derived from it.
		IContainer container = EditorHelper.getContainerFromSelection(this.lastSelection);
		if(null == container) {
			container = EditorHelper.getCurrentContainer();
		}
		FileDialog dialog = new FileDialog(worbenchWindow.getShell(),
				SWT.OPEN | SWT.MULTI);

		dialog.setText(X3Messages.OPEN_LOCAL_X3_FILE);
		// The first filter lists source and structure extensions together, separated by ';'; the
		// second shows all files.
		String[] filterTypes = new String[2];
		filterTypes[0] = "*." + X3FileType.SOURCE_TYPE.getExtension()
				+ ";*." + X3FileType.STRUCTURE_TYPE.getExtension();
		filterTypes[1] = "*.*";
		dialog.setFilterExtensions(filterTypes);
		dialog.open();

		// Names are relative to getFilterPath(), so each one is joined to that directory below to
		// form its absolute path.
		final String[] files = dialog.getFileNames();
		if (files != null) {
			int opened = 0;
			IWorkbenchPage page = PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow().getActivePage();
			String path = dialog.getFilterPath();
			for (String fileName : files) {
				IPath fullFilePath = new Path(path);
				fullFilePath = fullFilePath.append(fileName);
				// Looks the bare file name up in the container; a file already there is skipped
				// entirely, neither relinked nor opened.
				final IResource res = XdtResourceHelper
						.getSingleResource(container, fileName);
				// only files not yet in the container are linked in
				if (res == null) {
					IFile link = container.getFile(new Path(fileName));
					try {
						// REPLACE lets the link be created over an existing local mapping; the
						// refresh then syncs the new link with the file system.
						link.createLink(fullFilePath, IResource.REPLACE,
								new NullProgressMonitor());
						link.refreshLocal(IResource.DEPTH_ZERO, null);
						// Only editors are capped: choosing 12 new files links all 12 but opens
						// editors for the first 10.
						if(opened < MAX_OPEN_FILES) {
							IDE.openEditor(page, link);
							opened++;
						}
					} catch (CoreException e) {
						// A failure is logged and the loop moves on to the next file.
						X3CommonCore.logException(e);
					}
				}
			}
		}
	}

	public void dispose() {
	}
	
	@Override
	public void run(IAction action) {
		run();
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		this.lastSelection = selection;
		// The enabled state depends on the current project, not on the selection passed in.
		action.setEnabled(EditorHelper.getCurrentProject() != null);
	}
	
	@Override
	public boolean isEnabled() {
		return super.isEnabled();
	}

}
