package com.ixvodex.util.archive;

import com.ixvodex.util.CXFileDir;

import java.io.InputStream;

/**
 * archive interface for file and JAXNode
 * 
 *  
 */
public interface IXArchive
{

  /**
   * @return archive file full path
   */
  public String getArchAbsolutePath();

  /**
   * relative sub-path (ex: /fr/test.properties) is for composite path (ex:
   * dir/fr.jar/fr/test.properties)
   * 
   * @return composite path
   */
  public String getArchCompositePath();

  /**
   * @return parent archive, or null
   */
  public IXArchive getParentArch();

  /**
   * @return ARCHIVE File extension Kind
   */
  public EArchKind getArchKind();

  /**
   * @return ARCHIVE File extension name
   */
  public String getArchKindName();

  /**
   * Writes every entry into aDir; the tar implementation throws instead.
   */
  public void decompressAll(CXFileDir aDir) throws Exception;

  /**
   * 
   * @param aDir
   *          default archive directory (UNVERSIONED FILES)
   * @param aEntrySubPath
   *          entry (ex: /fr/dd/) prefix
   * @throws Exception
   */
  public void decompress(CXFileDir aDir, String aEntrySubPath) throws Exception;

  /**
   * @param aEntrySubPath
   *          internal name of the entry
   * @return entry content as bytes
   */
  public byte[] getDataEntryInBytes(String aEntrySubPath) throws Exception;

  /**
   * @param aEntrySubPath
   *          internal name in composite (ex:/fr/rep/test2.txt )
   * @return InputStream a closeable stream positioned at the sub-entry
   */
  public InputStream getInputStreamEntry(String aEntrySubPath) throws Exception;

  /**
   * @param aEntrySubPath
   *          sub-path (ex: "/fr/test.properties")
   * @param aEncoding
   *          (ex : UTF8 , ISO8859-1 )
   * @return entry content as string
   */
  public String getDataEntryInString(String aEntrySubPath, String aEncoding) throws Exception;

  /**
   * uses the default system encoding
   * 
   * @param aEntrySubPath
   *          archive path entry
   * @return entry content as string
   */
  public String getDataEntryInString(String aEntrySubPath) throws Exception;

  /**
   * @param aDir
   *          default archive directory (UNVERSIONED FILES)
   * @param aEntrySubPath
   *          entry (ex: /fr/dd/) prefix
   * @param entry
   *          appended to aEntrySubPath to form the name prefix
   * @throws Exception
   */
  public void decompress(CXFileDir aDir, String aEntrySubPath, String entry) throws Exception;

}
