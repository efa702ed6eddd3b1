package com.zenvonor.x3.shared.sdata.interfaces.synchro;

import com.zenvonor.x3.shared.sdata.exception.CXSDataException;
import com.zenvonor.x3.shared.sdata.interfaces.IContractAdapter;
import com.zenvonor.x3.shared.sdata.interfaces.IPage;
import com.zenvonor.x3.shared.sdata.interfaces.IResources;
import com.zenvonor.x3.shared.sdata.interfaces.request.IRequest;
import com.zenvonor.x3.shared.sdata.interfaces.request.IResourcesRequest;
import com.zenvonor.x3.shared.sdata.request.CAdapterRequest;
import com.zenvonor.x3.shared.sdata.syndication.registry.CListEndPoint;

/**
 * Interface for Synchronization.
 */
public interface ISyncAdapter extends IContractAdapter
{
  /**
   * Return true if the adpter is responsible for tracking updates for this resource kind.
   * This method need only be implemented by an adapter that has minor updates and an adapter that is
   * responsible for tracking deletes.
   *
   * @param pAdapter the adapter request
   * @param pResourceKind the resource kind
   * @return true or false
  */
  public boolean tracksChanges(CAdapterRequest pAdapter ,String pResourceKind );

  /**
   * @return a page Size to decouple the nb of wanted and processed.
  */
  public int getSyncPageSize();

  /**
   * This method should return a list of resources that have been logically deleted.
   * <p>
   * To support order by and paging, the following attributes from the sDataRequest object need be
   * used to filter the list of deleted resources returned, they should also be reflected in the page
   * object:
   * <ul>
   * <li>orderBy</li>
   * <li>isDescending</li>
   * <li>startIndex</li>
   * <li>localSelectString</li>
   * </ul>
   * <p>
   * <b>Note:</b> If no list is passed for the lastModified property, then the method should return a flat list of all
   * deletes, both major and minor, across all time.  If more than one list is passed, then they must be ordered such
   * that they contain updates for all previous lists.
   *
   * @param pRequest e request
   * @param pPage a page
   * @return resources
   * @throws CXSDataException on error
   */
  public IResources isDeleteResources(IResourcesRequest pRequest, IPage pPage) throws CXSDataException;

  /**
   * This method should return the conflict priority for a class. The conflict priority is used to determine who wins conflicts during SDSL processing.  
   * The entity with the highest conflict priority wins. 
   * @param pAdapter the adapter request
   * @param pResourceKind the resourcekind
   * @return the conflict priority
   */
  public int getConflictPriority(CAdapterRequest pAdapter,String pResourceKind);

  
  /**
   * This method is used to signal to SDData the adapter needs complete page processing.
   * @return true or false
   */
  public boolean needsCompleteResults();
  
  /**
   * This method should return the list of the targets available.
   * @param pRequest the request for a resource
   * @param pCheckCache check the cache if true
   * @return the list of endpoints
   */
  public CListEndPoint getListOfEndPoint(IRequest  pRequest, boolean pCheckCache);
  
}
