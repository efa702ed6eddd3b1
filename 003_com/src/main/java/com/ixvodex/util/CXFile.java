package com.ixvodex.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * A file on disk: name parts, whole-content read and write in bytes, copies, and a byte output
 * stream that stays open between openWrite and close.
 */
public class CXFile extends CXFileBase {

	private static final long serialVersionUID = 6386725409116440236L;

	/**
	 * An open stream is not serialized; a deserialized copy starts closed.
	 */
	private transient OutputStream pOutStream = null;

	public CXFile(File aFile) {
		super(aFile);
	}

	public CXFile(File aParentDir, String aFileName) {
		super(aParentDir, aFileName);
	}

	public CXFile(String aFullPath) {
		super(aFullPath);
	}

	public CXFile(String aParentDir, String aFileName) {
		super(aParentDir, aFileName);
	}

	/**
	 * Closes what openWrite opened; does nothing when nothing is open.
	 */
	public void close() {
		if (pOutStream != null) {
			try {
				pOutStream.close();
			} catch (IOException e) {
				// the stream is dropped anyway
			}
			// Cleared even when close fails, so isOpen turns false and openWrite can open again.
			pOutStream = null;
		}
	}

	@Override
	public void finalize() {
		close();
	}

	/**
	 * Copies this file's content into aTarget.
	 * @param aOverwrite false refuses to replace an existing target.
	 * @return aTarget
	 */
	public <T extends CXFile> T copyTo(T aTarget, boolean aOverwrite) throws IOException {
		// Checked first to give a message naming both files. Files.copy without REPLACE_EXISTING
		// would also refuse an existing target.
		if (aTarget.exists() && !aOverwrite) {
			throw new IOException(String.format("Unable to copy [%s], the file [%s] already exists", getAbsolutePath(), aTarget.getAbsolutePath()));
		}
		if (aOverwrite) {
			Files.copy(toPath(), aTarget.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} else {
			Files.copy(toPath(), aTarget.toPath());
		}
		return aTarget;
	}

	/**
	 * Copies this file under the name aFileName in aDir.
	 */
	public CXFile copyTo(CXFileDir aDir, String aFileName, boolean aOverwrite) throws IOException {
		return copyTo(new CXFile(aDir, aFileName), aOverwrite);
	}

	/**
	 * Writes this file's content in aTarget, replacing the target's content.
	 * @param aCreateParentDir true creates the missing directories of the target first.
	 */
	public void duplicateIn(CXFile aTarget, boolean aCreateParentDir) throws IOException {
		if (aCreateParentDir) {
			// A failed creation is not reported here; the copy below then fails.
			aTarget.getParentDirectory().createHierarchy();
		}
		Files.copy(toPath(), aTarget.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * @return the text after the last dot of the name, "" without dot.
	 */
	public String getExtension() {
		String wName = getName();
		int wPos = wName.lastIndexOf('.');
		// "archive.tar.gz" gives "gz" and ".profile" gives "profile". Only the last name part is
		// looked at, so a dot in a directory name is never seen.
		return (wPos == -1) ? "" : wName.substring(wPos + 1);
	}

	/**
	 * @return the name without its last extension: "run.sh.mdl" gives "run.sh".
	 */
	public String getNameWithoutExtension() {
		String wName = getName();
		int wPos = wName.lastIndexOf('.');
		return (wPos == -1) ? wName : wName.substring(0, wPos);
	}

	protected OutputStream getOutStream() {
		return pOutStream;
	}

	/**
	 * @param aExtension extension without dot, case ignored.
	 */
	public boolean hasExtension(String aExtension) {
		return getExtension().equalsIgnoreCase(aExtension);
	}

	public boolean isOpen() {
		return pOutStream != null;
	}

	/**
	 * Opens the file for writing, emptying it.
	 */
	public void openWrite() throws IOException {
		openWrite(false);
	}

	/**
	 * Opens the file for writing; aAppend keeps the existing content.
	 */
	public void openWrite(boolean aAppend) throws IOException {
		// Any stream already open is closed first so it does not stay open unreferenced.
		close();
		// Creates the file when it is missing, but not its directories.
		pOutStream = new FileOutputStream(this, aAppend);
	}

	public byte[] readAllBytes() throws IOException {
		return Files.readAllBytes(toPath());
	}

	/**
	 * Replaces the content of the file with aData.
	 */
	public void writeAll(byte[] aData) throws IOException {
		// Creates the file or empties it before writing.
		Files.write(toPath(), aData);
	}
}
