/*
 * Reads and extracts zip-format archives on disk. Listing, stream lookup and extraction walk
 * entries in order from a ZipArchiveInputStream that getZipInputStream builds on top of
 * getInternalIS, with a new stream opened per call. getDataEntryInBytes instead opens the file as
 * a ZipFile and looks the entry up by name. Extraction keeps only entries whose canonical path
 * lies inside the target directory, replaces existing files, and deletes a partly written file if
 * copying fails. The two-argument decompress throws instead of extracting.
 */
package com.ixvodex.util.archive;

import com.ixvodex.util.CXFileDir;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;
import org.apache.commons.compress.archivers.zip.ZipFile;

/**
 * file zip archive (ZIP, JAR)
 * 
 * 
 */
public class CXFileArchZip extends CXFileArch
{
  public static final EArchKind ARCHKIND = EArchKind.ZIP;
  private static final long serialVersionUID = 7968691218803793772L;

  public CXFileArchZip(CXFileDir parentDir, String fileName)
  {
    super(parentDir, fileName);
  }

  public CXFileArchZip(File aFile)
  {
    super(aFile);

  }

  public CXFileArchZip(String aFullPath)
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
   * Extracts every entry into aDir. The stream is closed in the finally block even when a write
   * fails.
   */
  @Override
  public void decompressAll(CXFileDir aDir) throws Exception
  {
    ZipArchiveInputStream wZipIS = getZipInputStream();
    try
    {
      ZipArchiveEntry wZipEntry;
      while (null != (wZipEntry = wZipIS.getNextZipEntry()))
      {
        // With aDir at /out, an entry "a/b" resolves to /out/a/b and an entry "../x" resolves to
        // /x. Only the first passes the check below, because the canonical path must start with
        // "/out/". The directory itself is also dropped, since its canonical path lacks the
        // trailing separator.
        File wFile = new File(aDir.getCanonicalPath(), wZipEntry.getName());
        // skip entries that would land outside the target directory
        if (!wFile.getCanonicalPath().startsWith(aDir.getCanonicalPath() + File.separator))
        {
          continue;
        }
        if (wFile.exists())
        {
          wFile.delete();
        }
        if (wZipEntry.isDirectory())
        {
          wFile.mkdirs();
        } else
        {
          // Parent directories are created here because an entry may come before its directory
          // entry, or have none at all.
          wFile.getParentFile().mkdirs();
          OutputStream wFileOS = new BufferedOutputStream(new FileOutputStream(wFile));
          try
          {
            try
            {
              byte[] buf = new byte[8192]; //BUFFER SIZE
              int bytesRead;
              // read ends with -1 at the end of the current entry, so each file receives only its
              // own bytes.
              while (-1 != (bytesRead = wZipIS.read(buf)))
              {
                wFileOS.write(buf, 0, bytesRead);
              }
            } finally
            {
              wFileOS.close();
            }
          } catch (IOException ioe)
          {
            wFile.delete();
            throw ioe;
          }
        }
      }

    } finally
    {
      wZipIS.close();
    }

  }

  @Override
  public EArchKind getArchKind()
  {
    return ARCHKIND;
  }

  @Override
  public byte[] getDataEntryInBytes(String aEntrySubPath) throws Exception
  {

    ZipFile wZipeFile;
    InputStream wZipIS;
    ZipArchiveEntry wZipEntry;
    Long wReadSize;
    // ZipFile reads the central directory, so the entry is found by name without scanning.
    // readOneFile consumes the entry stream completely before the finally closes the ZipFile, and
    // that stream cannot be read after the close.
    wZipeFile = new ZipFile(this);
    try
    {
      wZipEntry = wZipeFile.getEntry(aEntrySubPath);
      wZipIS = wZipeFile.getInputStream(wZipEntry);
      // getSize gives the entry's uncompressed size, or -1 when the archive does not record it.
      wReadSize = wZipEntry.getSize();
      return readOneFile(wZipIS, wReadSize);
    } finally
    {
      wZipeFile.close();
    }
  }

  /**
   * Appends to the caller's wList and returns it. Accepted entries become file nodes when
   * aWithFiles is set and directory nodes when aWithDirs is set.
   */
  @Override
  public List<File> getFiles(List<File> wList, FileFilter aFilter, boolean aWithFiles, boolean aWithDirs,
      boolean aInstanciateTxtFiles) throws Exception
  {

    ZipArchiveInputStream wZipIS = getZipInputStream();

    ZipArchiveEntry wZipEntry;

    wZipEntry = wZipIS.getNextZipEntry();

    while (wZipEntry != null)
    {
      if (isArchEntryAccepted(wZipEntry, aFilter))
      {
        if (!wZipEntry.isDirectory())
        {
          if (aWithFiles)
          {
            wList.add(newFileArchNode(wZipEntry.getName(), aInstanciateTxtFiles));
          }
        } else
        {
          if (aWithDirs)
          {
            wList.add(new CXFileArchNodeD(this, getArchCompositePath(), wZipEntry.getName()));
          }
        }
      }
      wZipEntry = wZipIS.getNextZipEntry();

    }

    wZipIS.close();
    return wList;
  }

  @Override
  public InputStream getInputStreamEntry(String aEntrySubPath) throws Exception
  {
    InputStream wInputStream;
    ZipArchiveEntry wZipEntry = null;
    // Scans until a name equals aEntrySubPath exactly, then returns the stream, which reads only
    // that entry. The caller closes it. If nothing matches, the stream is left past the last
    // entry.
    ZipArchiveInputStream wZipIS = getZipInputStream();
    wZipEntry = wZipIS.getNextZipEntry();
    while (wZipEntry != null && !wZipEntry.getName().equals(aEntrySubPath)) // NOPMD
    {
      wZipEntry = wZipIS.getNextZipEntry();

    }
    wInputStream = wZipIS;
    return wInputStream;

  }

  /**
   * zip is standard file uncompressed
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
  protected ZipArchiveInputStream getZipInputStream() throws Exception
  {
    return new ZipArchiveInputStream(getInternalIS());

  }

  /**
   * decompress entries whose name starts with entrySubPath + entry
   */
  @Override
  public void decompress(CXFileDir aDir, String entrySubPath, String entry) throws Exception
  {
    // Works like decompressAll but keeps only names that start with entrySubPath + entry. For
    // example, "fr/" + "dd" selects "fr/dd/a.txt" and also "fr/ddx.txt".
    ZipArchiveInputStream wZipIS = getZipInputStream();
    try
    {
      ZipArchiveEntry wZipEntry;
      while (null != (wZipEntry = wZipIS.getNextZipEntry()))
      {
        {
          if (wZipEntry.getName().startsWith(entrySubPath + entry))
          {
            File wFile = new File(aDir.getCanonicalPath(), wZipEntry.getName());
            // skip entries that would land outside the target directory
            if (!wFile.getCanonicalPath().startsWith(aDir.getCanonicalPath() + File.separator))
            {
              continue;
            }
            if (wFile.exists())
            {
              wFile.delete();
            }
            if (wZipEntry.isDirectory())
            {
              wFile.mkdirs();
            } else
            {
              wFile.getParentFile().mkdirs();
              OutputStream wFileOS = new BufferedOutputStream(new FileOutputStream(wFile));
              try
              {
                try
                {
                  byte[] buf = new byte[8192]; //BUFFER SIZE
                  int bytesRead;
                  while (-1 != (bytesRead = wZipIS.read(buf)))
                  {
                    wFileOS.write(buf, 0, bytesRead);
                  }
                } finally
                {
                  wFileOS.close();
                }
              } catch (IOException ioe)
              {
                // A failed copy removes the partial file and rethrows. The outer finally still
                // closes the zip stream.
                wFile.delete();
                throw ioe;
              }
            }
          }
        }
      }
    } finally
    {
      wZipIS.close();
    }

  }

}
