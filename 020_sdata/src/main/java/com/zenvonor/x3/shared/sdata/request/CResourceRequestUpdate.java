package com.zenvonor.x3.shared.sdata.request;

import com.zenvonor.x3.shared.sdata.exception.CXSDataException;
import com.zenvonor.x3.shared.sdata.interfaces.IResource;
import com.zenvonor.x3.shared.sdata.interfaces.request.IProviderContext;
import com.zenvonor.x3.shared.sdata.interfaces.request.IResourceRequest;
import com.zenvonor.x3.shared.sdata.syndication.atom.CAtomEntry;
import com.zenvonor.x3.shared.sdata.syndication.sdata.CSDataEntry;

/**
 * This class represents the request object for the updateResource operation.
 */
public class CResourceRequestUpdate extends CResourceRequest implements IResourceRequest
{
  /** Sdata entry to update */
  private CAtomEntry pEntry;
  /** Optimistic locking etag */
  private String pETag;
  /** Resource to update */
  private IResource pResourceToUpdate;

  /**
   * Constructor.
   *
   * @param pContext provider context
   * @param pResourceKind request
   * @param pEntry the entry to update
   * @throws CXSDataException on error
   */
  public CResourceRequestUpdate(IProviderContext pContext, String pResourceKind, CSDataEntry pEntry)
  throws CXSDataException
  {
    // The resource id is the entry's local id, so a null entry throws NullPointerException before
    // the entry is stored.
    super(pContext, pResourceKind, pEntry.getLocalId());
    this.pEntry = pEntry;
  }

  /**
   * The pEntry object containing the update information.
   * @return the atom entry
  */
  public CAtomEntry getEntry()
  {
    return this.pEntry;
  }

  /**
   * Get optimistic locking etag.
   * @return the etag
  */
  @Override
  public String getETag()
  {
    // This class keeps its own etag field, hiding the one in CResourceRequest; the base getETag
    // and setETag do not see this value.
    return this.pETag;
  }

  /**
   * Get the resource to update.
   * @return Resource to update
   */
  public IResource getResourceToUpdate() {return this.pResourceToUpdate;}
  /**
   * Method that allows the pEntry to be set.
   *
   * @param pEntry
   *            the atom entry
  */
  public void setEntry(CAtomEntry pEntry)
  {
    this.pEntry = pEntry;
  }

  /**
   * Method that allows the optimistic locking etag to be set.
   * @param pETag the etag
  */
  @Override
  public void setETag(String pETag)
  {
    this.pETag = pETag;
  }

  /**
   * Set resource to update.
   * @param pResourceToUse Resource to set.
   */
  public void setResourceToUpdate(IResource pResourceToUse) 
  {
    this.pResourceToUpdate = pResourceToUse;
  }
}
