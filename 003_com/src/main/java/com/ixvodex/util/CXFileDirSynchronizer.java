package com.ixvodex.util;

import java.io.File;
import java.io.FileFilter;

/**
 * Synchronizes a target directory with a from directory, level by level, on the names of their
 * entries (CXSynchronizer on the sorted names of each level): a name only in the from directory
 * is added (doAddOne, then its content when it is a directory), a name only in the target is
 * deleted (doDeleteOne), a name in both is synchronized (doSyncOne, then their content when both
 * are directories). Subclasses do the three operations.
 */
public abstract class CXFileDirSynchronizer {

	/** The synchronization of one level: the names of a from directory and of a target one. */
	private class CLevelSynchronizer extends CXSynchronizer<String> {
		private final CXFileDir pLevelFrom;
		private final CXFileDir pLevelTarget;

		CLevelSynchronizer(CXFileDir aFrom, CXFileDir aTarget) {
			// The names of both sides are listed once, when the level starts, through the filter
			// getters. Entries that doAddOne or doDeleteOne create or remove later are not seen by
			// this level.
			super(listNames(aFrom, getFileFiletFrom()), listNames(aTarget, getFileFiletTarget()));
			pLevelFrom = aFrom;
			pLevelTarget = aTarget;
		}

		@Override
		public void inAandInB(String aName, String aSameName) throws Exception {
			CXFile wFrom = new CXFile(pLevelFrom, aName);
			CXFile wTarget = new CXFile(pLevelTarget, aName);
			// The directory test runs after doSyncOne, so it sees what doSyncOne left on disk. The
			// level below is visited only when both entries are directories. A file facing a
			// directory is left to doSyncOne alone.
			doSyncOne(wFrom, wTarget);
			if (wFrom.isDirectory() && wTarget.isDirectory())
				syncLevel(new CXFileDir(pLevelFrom, aName), new CXFileDir(pLevelTarget, aName));
		}

		@Override
		public void inAnotInB(String aName) throws Exception {
			CXFile wFrom = new CXFile(pLevelFrom, aName);
			// doAddOne runs before the descent so that the target directory can exist first. If it
			// still does not, its listing is empty and every child is added.
			doAddOne(wFrom, aName, pLevelTarget);
			if (wFrom.isDirectory())
				syncLevel(new CXFileDir(pLevelFrom, aName), new CXFileDir(pLevelTarget, aName));
		}

		@Override
		public void inBnotInA(String aName) throws Exception {
			// A target-only directory is not visited; doDeleteOne gets the whole entry.
			doDeleteOne(new CXFile(pLevelTarget, aName));
		}
	}

	/**
	 * @return the sorted names of the entries of aDir accepted by aFilter; none when aDir does not
	 *         exist.
	 */
	private static CXSortListStrings listNames(CXFileDir aDir, FileFilter aFilter) {
		CXSortListStrings wNames = new CXSortListStrings(true, false);
		// A missing directory, a plain file, or a null result from listFiles all give no names.
		// All names on the other side then count as added or deleted.
		File[] wFiles = aDir.isDirectory() ? aDir.listFiles(aFilter) : null;
		if (wFiles != null) {
			for (File wFile : wFiles)
				wNames.add(wFile.getName());
		}
		return wNames;
	}

	private final CXFileDir pFromDir;
	private IXLogBase pLogger = null;
	private final CXFileDir pTargetDir;

	protected CXFileDirSynchronizer(CXFileDir aTargetDir, CXFileDir aFromDir) {
		pTargetDir = aTargetDir;
		pFromDir = aFromDir;
	}

	/**
	 * Adds the entry aFrom, named aKey, in aTargetDir.
	 */
	protected abstract void doAddOne(CXFile aFrom, String aKey, CXFileDir aTargetDir) throws Exception;

	/**
	 * Deletes the entry aTarget, absent from the from directory.
	 */
	protected abstract void doDeleteOne(CXFile aTarget) throws Exception;

	/**
	 * Synchronizes aTarget with aFrom, both present.
	 */
	protected abstract void doSyncOne(CXFile aFrom, CXFile aTarget) throws Exception;

	/**
	 * Runs the synchronization of the whole trees.
	 */
	public boolean exec() throws Exception {
		logWrite("Synchronize [%s] from [%s]", pTargetDir.getAbsolutePath(), pFromDir.getAbsolutePath());
		return syncLevel(pFromDir, pTargetDir);
	}

	/** Filter of the from entries; none by default. */
	protected FileFilter getFileFiletFrom() {
		// A null filter makes listFiles accept every entry.
		return null;
	}

	/** Filter of the target entries; none by default. */
	protected FileFilter getFileFiletTarget() {
		return null;
	}

	public CXFileDir getFromDir() {
		return pFromDir;
	}

	public CXFileDir getTargetDir() {
		return pTargetDir;
	}

	/**
	 * Writes in the logger, when one is set.
	 */
	protected void logWrite(String aFormat, Object... aArgs) {
		if (pLogger != null)
			pLogger.logWrite(aFormat, aArgs);
	}

	public void setLogger(IXLogBase aLogger) {
		pLogger = aLogger;
	}

	private boolean syncLevel(CXFileDir aFrom, CXFileDir aTarget) throws Exception {
		// Each level gets its own synchronizer, so recursion is as deep as the tree.
		return new CLevelSynchronizer(aFrom, aTarget).exec();
	}
}
