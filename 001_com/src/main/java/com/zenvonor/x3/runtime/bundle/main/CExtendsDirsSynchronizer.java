/*
 * Keeps a target folder a copy of a source folder in two recursive passes over the same filtered
 * listing: exec creates the target if needed, removeObsolete deletes what the source lacks,
 * copyChanged copies what is missing or differs, and the counts are logged. Removing first lets an
 * entry that is a folder on one side and a file on the other be cleared before the copy recreates
 * it.
 */
package com.zenvonor.x3.runtime.bundle.main;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.util.CXFileDir;
import com.zenvonor.x3.shared.bundles.CObjectBase;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Makes the extends folder the copy of the originals folder: files missing or changed in the
 * extends folder are copied from the originals, files the originals no longer hold are removed.
 * Subversion folders are left out.
 */
class CExtendsDirsSynchronizer extends CObjectBase {

	private final CSvnStandardFileFilter pFilter = new CSvnStandardFileFilter();
	private final CXFileDir pExtendsDir;
	private final CXFileDir pOriginalsDir;
	/**
	 * These count files only, not folders; they are never reset, so a second exec on the same
	 * object adds to the first totals.
	 */
	private int pNbCopied = 0;
	private int pNbRemoved = 0;

	CExtendsDirsSynchronizer(CXFileDir aExtendsDir, CXFileDir aOriginalsDir) {
		super();
		pExtendsDir = aExtendsDir;
		pOriginalsDir = aOriginalsDir;
	}

	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		return aSB.append(String.format("Originals=[%s] Extends=[%s] Copied=[%d] Removed=[%d]",
				pOriginalsDir.getAbsolutePath(), pExtendsDir.getAbsolutePath(), pNbCopied, pNbRemoved));
	}

	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		aTB.appendDescr("Originals", pOriginalsDir.getAbsolutePath());
		aTB.appendDescr("Extends", pExtendsDir.getAbsolutePath());
		return aTB;
	}

	void exec() throws IOException {
		if (!pExtendsDir.exists()) {
			pExtendsDir.mkdirs();
		}
		removeObsolete(pExtendsDir, pOriginalsDir);
		copyChanged(pOriginalsDir, pExtendsDir);
		log("exec : %s", toStringDescr());
	}

	private void copyChanged(File aSource, File aTarget) throws IOException {
		File[] wFiles = aSource.listFiles(pFilter);
		if (wFiles == null) {
			return;
		}
		for (File wFile : wFiles) {
			File wTarget = new File(aTarget, wFile.getName());
			if (wFile.isDirectory()) {
				wTarget.mkdirs();
				copyChanged(wFile, wTarget);
			} else if (!wTarget.isFile() || wTarget.length() != wFile.length() || wTarget.lastModified() != wFile.lastModified()) {
				Files.copy(wFile.toPath(), wTarget.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
				pNbCopied++;
			}
		}
	}

	private void removeObsolete(File aTarget, File aSource) throws IOException {
		File[] wFiles = aTarget.listFiles(pFilter);
		if (wFiles == null) {
			return;
		}
		for (File wFile : wFiles) {
			File wSource = new File(aSource, wFile.getName());
			if (wFile.isDirectory()) {
				// Children go first, because a folder can only be deleted once it is empty; a
				// folder the source still has is kept.
				removeObsolete(wFile, wSource);
				if (!wSource.isDirectory()) {
					Files.deleteIfExists(wFile.toPath());
				}
			} else if (!wSource.isFile()) {
				Files.delete(wFile.toPath());
				pNbRemoved++;
			}
		}
	}
}
