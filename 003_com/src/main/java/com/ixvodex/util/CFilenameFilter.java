package com.ixvodex.util;

import java.io.File;
import java.io.FilenameFilter;

/**
 * 
 * The '*' is symbolizing any number of instances of any character in the file name,
 * including zero instances.
 * A filename containing only one character '*', as "*" will therefore match all files.
 * Filename filter specification is sensitive to case, since it invokes the String.startsWith() and String.endsWith() methods. 
 * 
 */
class CFilenameFilter extends CFileFilterImpl implements FilenameFilter
{
  CFilenameFilter(String aFileFilter, IFileFilterDisplay aDisplay) throws CFacilitiesException
  {
    super(aFileFilter, aDisplay);
  }
  
  /**
   * @param dir The directory being searched.
   * @param name The name of the file in the directory being searched.
   */
  @Override
  public boolean accept(File dir, String name)
  {
    // The file is rebuilt from dir and name so the shared accept logic can read its date and type.
    return super.accept(new File(dir, name));
  }

}
