package com.zenvonor.x3.shared.sdata.interfaces.synchro;

import com.ixvodex.util.CXDomUtils;
import com.zenvonor.x3.shared.sdata.exception.CXSDataException;
import com.zenvonor.x3.shared.sdata.interfaces.IContent;

import java.util.List;

import org.w3c.dom.Element;

/**
 * This interface represents the SOAP sync Digest object.
 */
public interface ISyncDigest extends IContent {

  /**
   * The name is spelled getOrirgin, not getOrigin; implementers and callers must use that
   * spelling.
   */
  public String getOrirgin();
  
  /**
   * Setter paired with getOrirgin despite the different spelling.
   */
  public void setOrigin(String pOrigin);

   /**
    *
    * {@inheritDoc}
    */
   @Override
   public Element toXml(CXDomUtils pDoc)
         throws CXSDataException;
   /**
    * Gets the SOAP syncEntry for the endpoint
    * @param pEndPoint the endpoint
    * @return the isyncdigestentry associated with the endpoint
    */
  public ISyncDigestEntry getEntryFromEndPoint(String pEndPoint);

  /**
   * Returns a List of SOAP digestEntries where the endpoint is not in the current digest
   * but in the parameter pOldDigest.
   *
   * @param pOldDigest other digest.
   *
   * @return list of digestEntries.
   */
  public List<ISyncDigestEntry> getDeltaListEntry(ISyncDigest pOldDigest);

  /**
   * Gets the DigestEntries from this digest
   * @return digestEntries
   */
  public List<ISyncDigestEntry> getDigestEntries();

}
