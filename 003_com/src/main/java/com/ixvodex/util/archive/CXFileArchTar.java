/*
 * Reads entries of an uncompressed tar archive on disk by scanning a TarArchiveInputStream from
 * the first entry each time. getTarInputStream wraps whatever getInternalIS returns, and each
 * lookup or listing call opens its own fresh stream. Subclasses change the byte source by
 * overriding getInternalIS, so the scanning code here also serves compressed variants. Both
 * decompress overloads and decompressAll throw instead of extracting.
 */
package com.ixvodex.util.archive;

import com.ixvodex.util.CXFileDir;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;

/**
 * file tar archive (TAR, base of TGZ)
 * 
 * 
 */
public class CXFileArchTar extends CXFileArch
{
  public static final EArchKind ARCHKIND = EArchKind.TAR;
  private static final long serialVersionUID = 2866271057930903723L;

  public CXFileArchTar(CXFileDir parentDir, String fileName) throws Exception
  {
    super(parentDir, fileName);
  }

  public CXFileArchTar(String aFullPath) throws Exception
  {
    super(aFullPath);
  }

  /**
   * decompress NOT IMPLEMENTED
   */
  @Override
  public void decompress(CXFileDir aDir, String entrySubPath) throws Exception
  {
    throw new Exception("not implemented");

  }

  /**
   * decompress NOT IMPLEMENTED
   */
  @Override
  public void decompressAll(CXFileDir aDir) throws Exception
  {
    throw new Exception("not implemented");

  }

  @Override
  public EArchKind getArchKind()
  {
    return ARCHKIND;
  }

  /**
   * Scans entries in order until a name equals aEntrySubPath exactly. From that point the tar
   * stream yields only that entry's bytes, and the entry header's size tells readOneFile how many
   * bytes to read.
   */
  @Override
  public byte[] getDataEntryInBytes(String aEntrySubPath) throws Exception
  {
    InputStream wInputStream;
    TarArchiveEntry wTarEntry = null;
    TarArchiveInputStream wTarIS = getTarInputStream();
    wTarEntry = wTarIS.getNextTarEntry();
    while (wTarEntry != null && // NOPMD
        !wTarEntry.getName().equals(aEntrySubPath))
    {
      wTarEntry = wTarIS.getNextTarEntry();

    }
    wInputStream = wTarIS;
    Long wReadSize = wTarEntry.getSize();
    return readOneFile(wInputStream, wReadSize);
  }

  /**
   * Appends to the caller's wList and returns it. Entries that pass isArchEntryAccepted become
   * file nodes when aWithFiles is set, and directory nodes when aWithDirs is set, so with both
   * flags false nothing is added.
   */
  @Override
  public List<File> getFiles(List<File> wList, FileFilter aFilter, boolean aWithFiles, boolean aWithDirs,
      boolean aInstanciateTxtFiles) throws Exception
  {

    TarArchiveInputStream wTarIS = getTarInputStream();

    TarArchiveEntry wTarEntry;
    wTarEntry = wTarIS.getNextTarEntry();

    while (wTarEntry != null)
    {
      if (isArchEntryAccepted(wTarEntry, aFilter))
      {
        if (!wTarEntry.isDirectory())
        {
          if (aWithFiles)
          {
            wList.add(newFileArchNode(wTarEntry.getName(), aInstanciateTxtFiles));
          }
        } else
        {
          if (aWithDirs)
          {
            wList.add(new CXFileArchNodeD(this, getArchCompositePath(), wTarEntry.getName()));
          }
        }
      }
      wTarEntry = wTarIS.getNextTarEntry();
    }

    wTarIS.close();
    return wList;
  }

  /**
   * Uses the same linear scan as getDataEntryInBytes, but returns the tar stream itself,
   * positioned at the matching entry so that reads stop at that entry's end. The caller owns the
   * stream and closes it, which also closes the file stream beneath. If no name matches, the
   * stream is returned past the last entry.
   */
  @Override
  public InputStream getInputStreamEntry(String aEntrySubPath) throws Exception
  {
    InputStream wInputStream;
    TarArchiveEntry wTarEntry = null;
    TarArchiveInputStream wTarIS = getTarInputStream();
    wTarEntry = wTarIS.getNextTarEntry();
    while (wTarEntry != null && !wTarEntry.getName().equals(aEntrySubPath)) // NOPMD
    {
      wTarEntry = wTarIS.getNextTarEntry();

    }
    wInputStream = wTarIS;
    return wInputStream;

  }

  /**
   * standard uncompressed tar
   * 
   * @return file input stream
   * @throws Exception
   */
  protected InputStream getInternalIS() throws Exception
  {
    return new BufferedInputStream(new FileInputStream(getAbsolutePath()));
  }

  /**
   * A new stream is built on every call, so each scan starts at the first entry.
   */
  protected TarArchiveInputStream getTarInputStream() throws Exception
  {
    return new TarArchiveInputStream(getInternalIS());

  }

  /**
   * decompress NOT IMPLEMENTED
   */
  @Override
  public void decompress(CXFileDir aDir, String entrySubPath, String entry) throws Exception
  {
    throw new Exception("not implemented");

  }

}
