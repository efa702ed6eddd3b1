/*
 * Exposes the date and name filtering of CFileFilterImpl as a java.io.FileFilter through its
 * inherited accept(File).
 */
package com.ixvodex.util;

import java.io.FileFilter;

class CFileFilter extends CFileFilterImpl implements FileFilter
{

  CFileFilter(String aFileFilter, IFileFilterDisplay aDisplay) throws CFacilitiesException
  {
    super(aFileFilter, aDisplay);
  }

}
