/*
 * Handles gzip-compressed tar archives by putting a GZIPInputStream beneath the inherited tar
 * reader, so listing and entry lookup come from the tar class unchanged. It adds extraction of the
 * entries selected by a name prefix into a directory.
 */
package com.ixvodex.util.archive;

import com.ixvodex.util.CXFileDir;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;

/**
 * file tar gzipped archive
 * 
 * 
 */
public class CXFileArchTgz extends CXFileArchTar
{
  public static final EArchKind ARCHKIND = EArchKind.TGZ;
  private static final long serialVersionUID = 7968691218803793772L;

  public CXFileArchTgz(CXFileDir parentDir, String fileName) throws Exception
  {
    super(parentDir, fileName);
  }

  public CXFileArchTgz(String aPath) throws Exception
  {
    super(aPath);
  }

  @Override
  public EArchKind getArchKind()
  {
    return ARCHKIND;
  }

  /**
   * Decompresses the plain file stream from the parent, so every TarArchiveInputStream built by
   * getTarInputStream sees tar data rather than gzip bytes.
   */
  @Override
  protected InputStream getInternalIS() throws Exception
  {

    return new GZIPInputStream(super.getInternalIS());

  }

  @Override
  public void decompress(CXFileDir aDir, String entrySubPath, String entry) throws Exception
  {

    TarArchiveInputStream wTarIS = getTarInputStream();
    try
    {
      TarArchiveEntry wTarEntry;
      while (null != (wTarEntry = wTarIS.getNextTarEntry()))
      {
        {
          // This is a plain prefix test on the concatenation: with entrySubPath "fr/" and entry
          // "dd", both "fr/dd/a.txt" and "fr/ddx.txt" are extracted.
          if (wTarEntry.getName().startsWith(entrySubPath + entry))
          {
            File wFile = new File(aDir.getCanonicalPath(), wTarEntry.getName());
            // skip entries that would land outside the target directory
            if (!wFile.getCanonicalPath().startsWith(aDir.getCanonicalPath() + File.separator))
            {
              continue;
            }
            if (wFile.exists())
            {
              wFile.delete();
            }
            if (wTarEntry.isDirectory())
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
                  // read returns -1 at the end of the current entry, not at the end of the
                  // archive, so only this entry's bytes are copied.
                  while (-1 != (bytesRead = wTarIS.read(buf)))
                  {
                    wFileOS.write(buf, 0, bytesRead);
                  }
                } finally
                {
                  wFileOS.close();
                }
              } catch (IOException ioe)
              {
                // A failed copy leaves no partial file behind. The error is rethrown, and the
                // outer finally still closes the tar stream.
                wFile.delete();
                throw ioe;
              }
            }
          }
        }
      }
    } finally
    {
      wTarIS.close();
    }

  }
}
