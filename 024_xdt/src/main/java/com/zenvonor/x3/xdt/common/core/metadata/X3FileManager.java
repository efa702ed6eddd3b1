package com.zenvonor.x3.xdt.common.core.metadata;

import com.zenvonor.x3.xdt.common.core.X3FileType;
import com.zenvonor.x3.xdt.common.core.XdtEnvironment;
import com.zenvonor.x3.xdt.common.core.XdtResourceHelper;
import com.zenvonor.x3.xdt.common.core.agent.client.XdtFileInfo;
import com.zenvonor.x3.xdt.common.core.connector.IX3Session;
import com.zenvonor.x3.xdt.common.core.connector.X3SessionHandler;
import com.zenvonor.x3.xdt.common.core.connector.X3SessionJob;
import com.zenvonor.x3.xdt.internal.common.core.X3ProjectContext;

import java.util.Hashtable;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Manages the X3 file lists and file locks of a project.
 */
public class X3FileManager {

	private final X3ProjectContext x3Project;
	
	/** Exclusion semaphore. */
	private final Object mutex = new Object();

	/** Filtered file names Hashtable. */
	public Hashtable<String, String[]> filesNameMap = null;

	/** Full files Hashtable. */
	public Hashtable<String, String[]> fullFilesNameMap = null;

	/** Last filter used for each extension. */
	public Hashtable<String, String> previousFilterMap = null;

	public X3FileManager(X3ProjectContext proj) {
		x3Project = proj;
		// All three maps are keyed by file extension.
		filesNameMap = new Hashtable<String, String[]>();
		fullFilesNameMap = new Hashtable<String, String[]>();
		previousFilterMap = new Hashtable<String, String>();
	}

	public void resetCache() {
		filesNameMap.clear();
		fullFilesNameMap.clear();
		previousFilterMap.clear();
	}

	public void unlockFile(String folder, X3FileType fileType, String fileName) {
		IX3Session session = x3Project.getX3Session();
		session.unlockFile(folder, fileType, fileName);
	}

	public String getFolder() {
		return x3Project.getX3Session().getFolder();
	}

	public boolean isLocked(IFile file) {
		X3SessionHandler sessionHandler = x3Project.getSessionHandler(false);
		boolean status = false;
		// Asks the server on every call; the lock list is not cached.
		XdtFileInfo[] list = sessionHandler.getX3Session().getLockedFilesList();
		if (list != null && list.length != 0) {
			String name = file.getName();
			for(XdtFileInfo fileInfo : list ) {
				// Locked by someone else when the server lock stamp differs from the local one
				if (fileInfo != null && fileInfo.getCode().equalsIgnoreCase(name)) {
					String lockStamp = XdtResourceHelper.getLockStamp(file);
					// A matching file whose server stamp equals the local one is not reported as
					// locked.
					if (! fileInfo.getLockStamp().equals(lockStamp)) {
						status = true;
						break;
					}
				}
			}
		}
		return status;
	}

	private String[] getFilesList(String extension, String nameFilter) {
		// Returning null means a cache miss. An empty cached list also counts as a miss and is
		// fetched again.
		String[] files = new String[0];
		if (nameFilter == null || nameFilter.isEmpty()) {
			files = fullFilesNameMap.get(extension);
		} else if (nameFilter == previousFilterMap.get(extension)) {
			files = filesNameMap.get(extension);
		}
		return (files == null || files.length < 1) ? null : files;
	}

	private void setFilesList(String extension, String[] filesName, String filter) {
		if (filter == null || filter.isEmpty()) {
			fullFilesNameMap.put(extension, filesName);
		} else {
			// Only one filtered list is kept per extension; storing a new filter replaces the
			// previous list.
			previousFilterMap.put(extension, filter);
			filesNameMap.put(extension, filesName);
		}
	}

	public String[] getFiles(String folder, String startingName, String filter, int maxFiles, X3FileType fileType) {
		// Lookup and fill run under one lock, so a second caller waits and then finds the list
		// already cached.
		synchronized(mutex) {
			String[] files = getFilesList(fileType.getExtension(), filter);
			if (files == null) {
				IX3Session session = x3Project.getSessionHandler().getX3Session();
				files = session.getFiles(folder, fileType.getExtension(), fileType.getDirectory());
				if (files == null) {
					// A null server answer is returned as an empty array and is not cached.
					return new String[0];
				}
				setFilesList(fileType.getExtension(), files, filter);
			}
			return files;
		}
	}

	private boolean isUnlockable(IFile file) {
		boolean value = true;

		// Null or read-only files are never unlocked.
		if (file == null || XdtResourceHelper.isReadOnly(file)) {
			value = false;
		}

		return value;
	}

	/** 
	 * Launches the unlocking process for the X3File associated with the IFile provided in parameter.
	 * Only done asynchronously.
	 * @param file {@code IFile}
	 */
	public void asyncUnlockFile(IFile file) {
		if (! isUnlockable(file))
			return;

		// The name is captured before scheduling, so the job uses it when it runs later.
		final String fileName = file.getName();
		
		// Creates a new job containing the call to the unlockFile method.
		Job job = new X3SessionJob(file, "Unlock " + file.getFullPath()) { //$NON-NLS-1$

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// Runs on the job's thread; the returned status is OK whatever the unlock did.
				unlockFile(fileName);
				return Status.OK_STATUS;
			}
		};

		// Schedules the job without waiting for it
		job.schedule();
	}

	/**
	 * Unlocks the X3 file associated with the name in parameters.
	 * The folder is not specified, the default folder is used.
	 * @param fileName {@code String}
	 */
	private void unlockFile(String fileName) {
		// A null folder is passed down to the session unchanged.
		unlockFile(fileName, null);
	}

	/**
	 * Unlocks the X3 file associated with the name in parameters.
	 * @param fileName {@code String}
	 * @param folder {@code String}
	 */
	private void unlockFile(String fileName, String folder) {
		// The file type is taken from the full name before the extension is stripped for the
		// session call.
		X3FileType fileType = X3FileType.getTypeFromName(fileName);
		fileName = XdtEnvironment.getFileNameWithoutExt(fileName);
		unlockFile(folder, fileType, fileName);
	}

	/**
	 * Launches the unlocking procedure for the x3 file associated with the IFile file in parameter.
	 * Uses the same thread as the calling thread.
	 * @param file {@code IFile}
	 */
	public void syncUnlockFile(IFile file) {
		if (! isUnlockable(file))
			return;

		final String fileName = file.getName();
		// Blocks the calling thread until the session call returns.
		unlockFile(fileName);
	}

}
