/*
 * Checks recursive and flat scans of a directory through chained file filters, and that removing a
 * tree leaves the files behind a symbolic link inside it untouched.
 */
package com.ixvodex.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileFilter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CXFileDirTest {

	@TempDir
	File pDir;

	/**
	 * Parent directories are created first, so nested paths such as b/Z.class can be written.
	 */
	private void touch(String aSubPath) throws Exception {
		CXFile wFile = new CXFile(pDir, aSubPath);
		wFile.getParentDirectory().createHierarchy();
		wFile.writeAll(new byte[] { 1 });
	}

	@Test
	void scanKeepsFilteredFilesSortedAndSkipsExcludedSubPath() throws Exception {
		touch("b/Z.class");
		touch("b/Y$1.class");
		touch("a.class");
		touch("a.txt");
		touch(".svn/c.class");
		// Each filter wraps the one before: a.txt fails the extension, Y$1.class the name
		// excluder, and .svn/c.class the sub-path excluder.
		FileFilter wFilter = CXFileDir.getExcluderName(".*\\$.*");
		wFilter = CXFileDir.getFilterExtension("class", wFilter);
		wFilter = CXFileDir.getExcluderSubPath(".svn", wFilter);

		List<String> wNames = new ArrayList<String>();
		for (File wFile : new CXFileDir(pDir.getPath()).scanAllFiles(wFilter, true))
			wNames.add(wFile.getAbsolutePath().substring(pDir.getAbsolutePath().length() + 1).replace(File.separatorChar, '/'));
		assertEquals(List.of("a.class", "b/Z.class"), wNames);

		// Without recursion only a.class, at the top level, passes.
		assertEquals(1, new CXFileDir(pDir.getPath()).scanAllFiles(wFilter, false).size());
	}

	@Test
	void removeKeepsTheFilesOfALinkedFolderOutsideTheTree() throws Exception {
		touch("outside/keep.txt");
		touch("tree/a.txt");
		// The link inside the tree points at a folder outside it.
		Files.createSymbolicLink(new File(pDir, "tree/link").toPath(), new File(pDir, "outside").toPath());
		new CXFileDir(new File(pDir, "tree").getPath()).remove();
		assertTrue(new File(pDir, "outside/keep.txt").exists());
	}
}
