package com.ixvodex.testers.util.file;

import java.io.File;
import java.io.FileFilter;

/**
 * File filter that rejects the files whose name contains ".svn".
 */
class CSvnStandardFileFilter implements FileFilter {

  /**
   * Name of svn local hidden folder
   */
  private final static String SVN_DIR_NAME = ".svn";

  /**
   * Constructor, does nothing.
   */
  public CSvnStandardFileFilter() {
  }

  /**
   * Test whether the specified <tt>Object aFile</tt> should be
   * included in a file list.
   * <p>
   * @param aFile: A java.io.File 
   * @return True if the file name does not contain ".svn"
   */
  @Override
  public boolean accept(File aFile) {
    return (isNotSvnDir(aFile));
  }

  /**
   * Test whether the name of aFile does not contain ".svn".
   * @param aFile: A java.io.File
   * @return true if the name does not contain .svn
   */
  private boolean isNotSvnDir(File aFile) {
    // Matches ".svn" anywhere in the name, not only as the whole name, so "a.svn.txt" is rejected
    // too; lastIndexOf is used only as a presence test.
    return (aFile.getName().lastIndexOf(SVN_DIR_NAME) == -1);
  }

}
