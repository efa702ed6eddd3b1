package com.zenvonor.x3.xdt.internal.common.ui.views;

import java.util.ArrayList;

import org.eclipse.core.resources.IResource;

/**
 * Interface for objects that want to be notified when the displayed files list
 * changed in the LockedFiles view
 * 
 *
 */
public interface ILockedFilesListener {
	/**
	 * Performs any needed operations to update (i.e. the UI) with the new
	 * files list.
	 *            
	 * @param files The displayed files.
	 */
	public void updateFilesList(ArrayList<IResource> files);
}
