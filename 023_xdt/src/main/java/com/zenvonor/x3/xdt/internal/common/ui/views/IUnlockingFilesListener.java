package com.zenvonor.x3.xdt.internal.common.ui.views;

import org.eclipse.core.resources.IFile;

/**
 * Interface for objects that want to be notified for required operation to
 * reset visual locks on files after unlock
 * 
 */
public interface IUnlockingFilesListener {
	/**
	 * Performs any required operations (i.e. the UI) after the file was unlocked.
	 */
	public void onFileUnlocked();

	/**
	 * Gets the file impacted by unlocking
	 */
	public IFile getFile();

}
