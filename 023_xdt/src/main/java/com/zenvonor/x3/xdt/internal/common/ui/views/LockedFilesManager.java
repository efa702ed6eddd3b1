package com.zenvonor.x3.xdt.internal.common.ui.views;

import com.zenvonor.x3.xdt.common.core.agent.client.XdtFileInfo;
import com.zenvonor.x3.xdt.common.core.connector.IX3Session;
import com.zenvonor.x3.xdt.common.ui.editor.EditorHelper;
import com.zenvonor.x3.xdt.internal.common.core.X3CommonCore;

import java.util.Vector;

import org.eclipse.core.resources.IProject;

/**
 *
 * Provides the list of files locked on the X3 server of the current project.
 * 
 */
public class LockedFilesManager {

	private static final int COUNT = 10;

	/**
	 * Initial capacity only; the vector grows as needed.
	 */
	private Vector<XdtFileInfo> files = new Vector<XdtFileInfo>(COUNT);

	/**
	 * The constructor retrieves the locked files list.
	 * 
	 */
	public LockedFilesManager() {
		// getFilesList clears and fills this same vector and returns it, so the assignment keeps
		// the same instance.
		files = getFilesList();
	}

	/**
	 * Gets a list of all locks to display
	 * 
	 * @return a list of XdtFileInfo
	 */
	public Vector<XdtFileInfo> getFilesList() {
		IProject project = EditorHelper.getCurrentProject();
		// The list is cleared first, so with no current project or no locks the result is empty.
		files.clear();

		if (project == null)
			return files;

		IX3Session session = X3CommonCore.getContext(project).getX3Session();

		XdtFileInfo[] list = session.getLockedFilesList();
		if (list == null || list.length == 0) {
			return files;
		}

		for (XdtFileInfo file : list) {
			// Null entries from the server are skipped.
			if (file != null)
				files.addElement(file);
		}
		return files;
	}

}
