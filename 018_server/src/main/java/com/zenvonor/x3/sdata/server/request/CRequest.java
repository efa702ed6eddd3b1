/*
 * Holds the state of one SData request as it moves through the server: the parsed SData request,
 * the provider context it registers itself with, the contract adapter, and the reply, which starts
 * as an empty 200 response. It also collects SData keys in numbered batches whose size comes from
 * a service property. addSDataKey fills the batches in order, getListSDataKey hands them out one
 * per call, and retrieveUuid and retrieveX3key complete the keys through an ISimpleStore store.
 * waitReply blocks on this object until the receive-reply flag is set, and breakWaiting can wake
 * it before a wait slice ends.
 */
package com.zenvonor.x3.sdata.server.request;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CResources;
import com.zenvonor.x3.sdata.server.provider.CSDataResponse;
import com.zenvonor.x3.shared.bundles.EHttpMethod;
import com.zenvonor.x3.shared.bundles.annotation.X3Context;
import com.zenvonor.x3.shared.sdata.exception.CXSDataException;
import com.zenvonor.x3.shared.sdata.interfaces.IContractAdapter;
import com.zenvonor.x3.shared.sdata.interfaces.ISDataContext;
import com.zenvonor.x3.shared.sdata.interfaces.ISDataKey;
import com.zenvonor.x3.shared.sdata.interfaces.ISimpleStore;
import com.zenvonor.x3.shared.sdata.interfaces.IStore;
import com.zenvonor.x3.shared.sdata.interfaces.request.IAdapterRequest;
import com.zenvonor.x3.shared.sdata.interfaces.request.IProviderContext;
import com.zenvonor.x3.shared.sdata.interfaces.request.IRequest;
import com.zenvonor.x3.shared.sdata.interfaces.request.ISDataRequestSData;
import com.zenvonor.x3.shared.sdata.interfaces.request.ISDataResponse;
import com.zenvonor.x3.shared.sdata.interfaces.spgm.IX3Uuid;
import com.zenvonor.x3.shared.sdata.syndication.defs.CDiagnosisDefs;
import com.zenvonor.x3.shared.sdata.syndication.diagnosis.CDiagnosis;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/*******************************************
 * SData Request Management
 * 
 *******************************************/
public class CRequest implements IRequest
{

  /**
   * Name of the service configuration property read on every addSDataKey call; its integer value
   * is the number of entries a key batch holds before a new batch is started.
   */
  private static final String DEFAULT_MAX_QUERY_SYNC = "runtime.bundle_sdata.query.sync.maxitem";
  /**
   * Wait slice in milliseconds for waitReply; after each slice the loop rechecks the reply flag,
   * so a waiter that gets no notify still notices the flag within about one slice.
   */
  private static int pMaxWaitTime = 1000;//1 second

  /****************************************************************************
   * 
   * 
   * support Request with x3pk key
   * 
   ***************************************************************************/

  private int currentMapAdd = 0;
  /**
   * currentMapGet is the number of the next batch getListSDataKey hands out and advances by one on
   * every call; currentMapAdd, the batch being filled, moves only when a batch reaches its size
   * limit.
   */
  private int currentMapGet = 0;
  /**
   * Read by getServicePath, which needs it set through setAdapter first.
   */
  private IContractAdapter pAdapter;
  private IAdapterRequest pAdapterRequest;
  /**
   * Set by the constructors, which register this request with it; setContext can replace it later.
   */
  private IProviderContext pContext;

  /*********************************
   * Contain a list of a list of x3pk key and uuid/ resource kind
   *********************************/
  private final Map<Integer, Map<String, ISDataKey>> plistOfSDataKey = new TreeMap<Integer, Map<String, ISDataKey>>();
  /**
   * Starts as an empty 200 response on the constructor's context; setReply and setResponse both
   * replace it.
   */
  private ISDataResponse pResponse;
  private ISDataRequestSData pSDataRequest;
  /**
   * Cache for getCurrentEndPointNameServer; once filled it is not recomputed, even if the SData
   * request is replaced.
   */
  private String pServerNameEndpointUsed;

  /**
   * Loop condition of waitReply; the waiter leaves only once this is true.
   */
  private boolean receiveReply = false;

  /************************************
   * Follow with x3key_resourcekind
   * 
   * @param aKey
   * @throws CXSDataException
   ************************************/

  public void addSDataKey(ISDataKey aKey) throws CXSDataException
  {

    // Adds lock this object, like the getters, so an add cannot run at the same time as a getter.
    synchronized (this)
    {
      Map<String, ISDataKey> map = null;
      // Read before the null checks, so every call parses the property, even one with a null key;
      // Integer.parseInt throws NumberFormatException when the property is missing or not a
      // number.
      int maxItem = Integer.parseInt(getX3Context().getServiceConfig().getProperty(DEFAULT_MAX_QUERY_SYNC));
      if (aKey != null && plistOfSDataKey != null)
      {

        // Batches are created lazily, so the first key added after currentMapAdd moves opens the
        // next batch.
        if (plistOfSDataKey.get(currentMapAdd) == null)
        {
          map = new TreeMap<String, ISDataKey>();
          plistOfSDataKey.put(currentMapAdd, map);
        }
        else
        {
          map = plistOfSDataKey.get(currentMapAdd);
        }

        // The storage key is the x3 key, an underscore and the resource kind, so x3 key ABC of
        // kind SALES is stored as ABC_SALES. A key whose x3 key is empty, or already stored in
        // this batch, is stored under its uuid instead if it has one, and is otherwise dropped.
        if (aKey.getX3Key() != null && aKey.getX3Key().length() != 0 && map.get(aKey.getX3Key() + "_" + aKey.getResourceKind()) == null)
        {
          map.put(aKey.getX3Key() + "_" + aKey.getResourceKind(), aKey);
        }
        else if (aKey.getUuid() != null && aKey.getUuid().length() != 0)
        {
          map.put(aKey.getUuid(), aKey);
        }

      }
      if (map != null)
      {
        // With maxItem 3, the third distinct key added fills batch 0 and moves currentMapAdd to 1,
        // so the next key opens batch 1. A put that replaces an existing entry leaves the size
        // unchanged.
        if (map.keySet().size() == maxItem)
        {
          currentMapAdd++;
        }
      }

    }

  }

  /*************************************************
   * Constructor
   *************************************************/
  public CRequest(IProviderContext aContext)
  {
    // With this constructor there is no SData request, so the methods that delegate to
    // pSDataRequest need setSDataRequest first; clone builds requests this way.
    pSDataRequest = null;

    /*
     * by default we create an empty response, and we set its context
     */
    pResponse = CSDataResponse.getEmptySDataResponse(aContext);
    pContext = aContext;
    // setContext does not repeat this registration for a context set later.
    pContext.setIRequest(this);
  }

  /*************************************************
   * Constructor
   ************************************************/
  public CRequest(ISDataRequestSData aSDataRequest, IProviderContext aContext)
  {
    pSDataRequest = aSDataRequest;
    /*
     * by default we create an empty response, and we set its context
     */
    pResponse = CSDataResponse.getEmptySDataResponse(aContext);
    pContext = aContext;
    pContext.setIRequest(this);
    // Copies the context's HTTP method onto the SData request, so getHttpMethod reports the same
    // method as the context.
    pSDataRequest.setHttpMethod(aContext.getHttpMethod());
  }

  /****************************************************************
   * break Waiting of end request.
   ****************************************************************/
  public void breakWaiting()
  {
    // Object.notify requires the caller to hold this object's lock. It wakes one thread blocked in
    // waitReply before its slice ends, but that loop still leaves only when the reply flag is
    // true.
    notify();

  }

  /**************************************************************
   * IRequest clone()
   **************************************************************/

  @Override
  public IRequest clone()
  {
    // The new request is built on a clone of the provider context and gets a fresh empty reply.
    // The SData request, adapter, key batches and reply of this request are not carried over.
    IProviderContext wContext = getProviderContext().clone();
    return new CRequest(wContext);
  }

  /**************************************************************
   * 
   * getContractAdapter.
   * 
   * @return IContractAdapter
   **************************************************************/
  public IContractAdapter getAdapter()
  {

    return pAdapter;
  }

  /**************************************************************
   * 
   * getAdapterRequest.
   * 
   * @return IAdapterRequest
   **************************************************************/
  public IAdapterRequest getAdapterRequest()
  {

    return pAdapterRequest;
  }

  public synchronized Collection<ISDataKey> getAllListSDataKey()
  {
    // Merges every batch into one new map under the same lock as addSDataKey. A storage key
    // present in several batches keeps the entry of the highest-numbered batch, since the TreeMap
    // yields batches in ascending order. The batch cursor is not moved.
    Map<String, ISDataKey> map = new Hashtable<String, ISDataKey>();
    for (Map<String, ISDataKey> item : plistOfSDataKey.values())
    {
      map.putAll(item);
    }
    return map.values();
  }

  @Override
  public String getApplication()
  {
    return pSDataRequest.getApplication();
  }

  /**************************************************************
   * getBaseUri
   * 
   * @return baseUri
   **************************************************************/
  public String getBaseUri()
  {
    return this.getSDataRequest().getBaseUri();
  }

  @Override
  public String getContract()
  {
    return pSDataRequest.getContract();
  }

  /**************************************************************
   * getCurrentEndPoint
   * 
   * @return baseUrl
   **************************************************************/
  public String getCurrentEndPoint()
  {
    return this.getSDataRequest().getBaseUrl();
  }

  /**************************************************************
   * getCurrentEndPointNameServer
   * 
   * @return server name of the baseUrl, in lower case
   **************************************************************/
  public String getCurrentEndPointNameServer()
  {
    // Computed on the first call only; later calls return the cached value.
    if (pServerNameEndpointUsed == null)
    {
      String aUrl = this.getSDataRequest().getBaseUrl();
      String httpReplace = "http://";
      // Any occurrence of https in the URL selects the longer prefix.
      if (aUrl.contains("https"))
      {
        httpReplace = "https://";
      }
      int deuxPoint = aUrl.lastIndexOf(':');
      if (deuxPoint < httpReplace.length())
      {
        deuxPoint = aUrl.indexOf('/', httpReplace.length());
        if (deuxPoint == -1)
        {
          deuxPoint = aUrl.length();
        }
      }
      pServerNameEndpointUsed = aUrl.substring(httpReplace.length(), deuxPoint).toLowerCase();
    }

    return pServerNameEndpointUsed;
  }

  @Override
  public String getDataSet()
  {
    return pSDataRequest.getDataSet();
  }

  /**************************************************************
   * getEmptyReponse
   * 
   * @return Response
   **************************************************************/
  public ISDataResponse getEmptyReponse(IRequest aRequest)
  {
    // Builds a fresh empty 200 response on the given request's context; this request's own reply
    // is left unchanged.
    return CSDataResponse.getEmptySDataResponse(aRequest.getProviderContext());
  }

  public EHttpMethod getHttpMethod()
  {
    return pSDataRequest.getHttpMethod();
  }

  @Override
  public ERequestTypeMethod getKind()
  {
    return pSDataRequest.getKind();
  }

  /**************************************************************
   * 
   * getListSDataKey.
   **************************************************************/
  public synchronized Collection<ISDataKey> getListSDataKey()
  {

    Map<String, ISDataKey> map = null;
    // Each call consumes one batch: it returns batch currentMapGet and advances the cursor, so
    // repeated calls walk batches 0, 1, 2 and so on. A batch number not yet used is created empty
    // and registered, so the call returns an empty collection.
    map = plistOfSDataKey.get(currentMapGet);

    if (map == null)
    {
      synchronized (plistOfSDataKey)
      {
        map = new TreeMap<String, ISDataKey>();
        plistOfSDataKey.put(currentMapGet, map);
      }
    }
    currentMapGet++;
    return map.values();

  }

  /**************************************************************
   * getPropertyQueryName
   * 
   * @return String
   **************************************************************/
  public String getPropertyQueryName()
  {
    return pSDataRequest.getPropertyQuery().getName();
  }

  /**************************************************************
   * getProviderContext
   * 
   * @return IProviderContext
   **************************************************************/
  @Override
  public IProviderContext getProviderContext()
  {
    return pContext;
  }

  /**************************************************************
   * getReply
   * 
   * @return ISDataResponse
   * @throws CXSDataException
   **************************************************************/
  @Override
  public synchronized ISDataResponse getReply() throws CXSDataException
  {
    return pResponse;
  }

  /**************************************************************
   * getResource
   * 
   * @return resource x3
   **************************************************************/
  public CResources getResource()
  {
    return null;
  }

  /**************************************************************
   * getResourceId
   * 
   * @return resourceId
   **************************************************************/
  public String getResourceId()
  {
    return pSDataRequest.getResourceId();
  }

  public String getResourceKind()
  {
    return pSDataRequest.getResourceKind();
  }

  public ISDataRequestSData getSDataRequest()
  {
    return pSDataRequest;
  }

  /*******************************************************************
   * 
   * getSDataUuidKey.
   * 
   * @param aUUId contain UUId
   * @return ISDataKey is returned
   * 
   *******************************************************************/

  public synchronized ISDataKey getSDataUuidKey(String aUUId)
  {
    ISDataKey retour = null;

    for (Integer item : plistOfSDataKey.keySet())
    {
      if (retour == null)
      {
        // Batches are scanned in ascending number because the TreeMap orders its keys; the first
        // batch that holds the uuid wins and later matches are ignored.
        retour = plistOfSDataKey.get(item).get(aUUId);
      }
    }
    return retour;
  }

  /*******************************************************************
   * getSDataKey.
   * 
   * @param aKeyX3 contain the erpx3key
   * @param aResourceKind contain resourcekind
   * @return ISDataKey is returned
   * 
   *******************************************************************/
  public synchronized ISDataKey getSDataX3Key(String aKeyX3, String aResourceKind)
  {
    ISDataKey retour = null;
    for (Integer item : plistOfSDataKey.keySet())
    {
      if (retour == null)
      {

        // Uses the same x3key_resourcekind form that addSDataKey stores, with the resource kind in
        // the case passed here.
        retour = plistOfSDataKey.get(item).get(aKeyX3 + "_" + aResourceKind);
      }
    }
    return retour;

  }

  /*********************************************
   * 
   * getServicePath.
   * 
   *********************************************/
  public String getServicePath()
  {
    String serviceOperatioFinalPath = this.getSDataRequest().getBaseUri();
    // replaceAll treats the adapter key as a regular expression and removes every match that is
    // followed by a slash. For base URI key/svc/op and adapter key key, the result is svc/op.
    serviceOperatioFinalPath = serviceOperatioFinalPath.replaceAll(getAdapter().getKey() + "/", "");
    return serviceOperatioFinalPath;
  }

  public ITracer getTracer()
  {
    return null;
  }

  @X3Context
  public ISDataContext getX3Context()
  {
    return null;
  }

  public boolean isReceiveReply()
  {
    return receiveReply;
  }

  /****************************************************************************************************************
   * isUuid
   * 
   * @return Indicator of SData uuid
   *************************************************************************************************************/
  public boolean isUuid()
  {
    return pSDataRequest.getResourceSegment().isUuid();
  }

  /*****************************************************
   * get uuid from x3pk or generate it if needed.
   * 
   * @return int number of generated UUID
   *****************************************************/
  public int retrieveUuid() throws CXSDataException
  {
    int nbGetUuid = 0;
    IX3Uuid wInfo = null;
    // Only an ISimpleStore can map keys; with any other store nothing is read and 0 is returned.
    IStore wStore = getX3Context().getContractService().getStore();
    if (wStore instanceof ISimpleStore)
    {
      ISimpleStore wStoreD = (ISimpleStore) wStore;
      // Takes the next batch and advances the batch cursor, so each call works on one batch of at
      // most maxItem keys.
      Collection<ISDataKey> pListOfKey = this.getListSDataKey();
      List<String> pListOfX3key = new ArrayList<String>();
      List<String> pListOfRsrcKind = new ArrayList<String>();
      if (pListOfKey != null && pListOfKey.size() != 0)
      {
        // collect the x3 keys which have no uuid yet
        for (ISDataKey item : pListOfKey)
        {
          // Only unread keys that have an x3 key but no uuid are sent. The two lists are parallel,
          // so entry i of each describes the same key.
          if (item.getX3Key() != null && (item.getUuid() == null || item.getUuid().length() == 0) && !item.isRead())
          {
            pListOfX3key.add(item.getX3Key());
            pListOfRsrcKind.add(item.getResourceKind());
          }
        }
        // The store is called even when no key in the batch qualified.
        wInfo = wStoreD.getUuid(pListOfX3key, pListOfRsrcKind, this);
        if (wInfo != null)
        {
          // The count starts at the number of keys the store answered for and rises by one for
          // each generated uuid.
          nbGetUuid = wInfo.getX3Key().size();

          // generate uuid when needed
          List<String> listErpKeyFailed = new ArrayList<String>();
          List<String> listUUidGen = new ArrayList<String>();
          pListOfRsrcKind = new ArrayList<String>();
          for (ISDataKey item : pListOfKey)
          {
            if (!item.isRead())
            {
              String aKey = item.getX3Key();
              if (aKey != null && aKey.length() != 0)
              {
                // valide responses
                List<String> pListUuidRead = wInfo.getUuid();
                List<String> listError = wInfo.getErrMes();
                String aUuid = null;
                String aError = null;
                // Answers are matched by position in the store's full unique key list, looked up
                // as the x3 key, an underscore and the upper-cased resource kind, so key 42 of
                // kind order is found as 42_ORDER. The same position then selects the uuid and the
                // error message.
                int index = wInfo.getFullUniqueX3Key().indexOf(aKey + "_" + item.getResourceKind().toUpperCase());
                if (index != -1 && index < pListUuidRead.size())
                {
                  aUuid = pListUuidRead.get(index);
                }
                if (index != -1 && index < listError.size())
                {
                  aError = listError.get(index);
                }
                // A non-empty uuid with no error is accepted and the key is marked read, even if
                // the key already carried a uuid.
                if (aUuid != null && aUuid.length() != 0 && (aError == null || aError.length() == 0)) // ok uuid is set
                {
                  item.setUuid(aUuid);
                  item.setRead(true);
                }
                else
                // error to read UUid, generate a new one
                if (wInfo.getFullUniqueX3Key().contains(item.getX3Key() + "_" + item.getResourceKind().toUpperCase())
                    && // generate uuid for erp Key found in storeD and missing in UUIDs
                    (item.getUuid() == null || item.getUuid().length() == 0))
                {
                  // Reached when the store listed the key but gave no usable uuid or reported an
                  // error, and the key has no uuid yet. A random version 4 UUID is assigned at
                  // once and queued in three parallel lists for saving. Keys the store did not
                  // list stay unread.
                  String aUUIDGen = UUID.randomUUID().toString();
                  nbGetUuid++;
                  listErpKeyFailed.add(aKey);
                  pListOfRsrcKind.add(item.getResourceKind());
                  listUUidGen.add(aUUIDGen);
                  item.setUuid(aUUIDGen);
                  item.setRead(true);
                }
              }
            }
          }

          // Generated uuids are already on the keys before the store saves them, so they stay set
          // even when the save fails and the exception below is thrown.
          if (listErpKeyFailed.size() != 0)// generate new uuid
          {
            IX3Uuid wInfoSet = null;
            wInfoSet = wStoreD.setUuid(listErpKeyFailed, listUUidGen, pListOfRsrcKind, this);
            // A failed save becomes an application diagnosis. Its stack trace text lists each key,
            // resource name, uuid and error message, first from the read answer and then from the
            // save answer.
            if (wInfoSet != null && wInfoSet.hasErrors())
            { // fatal error return error message
              CDiagnosis wDiag = new CDiagnosis();
              wDiag.setCode(CDiagnosisDefs.ESDataErrorCode.ApplicationDiagnosis);
              wDiag.setSeverity(CDiagnosisDefs.ESeverity.ERROR.toString());
              wDiag.setMessage("can't create new uuid");
              StringBuilder wSB = new StringBuilder();
              wSB.append(" ----- get UUID ----- \n");
              for (int i = 0; i < wInfo.getX3Key().size(); i++)
              {

                wSB.append(wInfo.getX3Key().get(i));

                wSB.append(" - ");
                wSB.append(wInfo.getResourceName().get(i));
                wSB.append(" - ");
                // The read answer's uuid list can be shorter than its key list, so the uuid is
                // written only when entry i exists.
                if (wInfo.getUuid().size() > i)
                {
                  wSB.append(wInfo.getUuid().get(i));
                }
                wSB.append(" - ");
                wSB.append(wInfo.getErrMes().get(i));
                wSB.append("\n");
              }
              wSB.append(" ----- set UUID ----- \n");
              for (int i = 0; i < wInfoSet.getX3Key().size(); i++)
              {

                wSB.append(wInfoSet.getX3Key().get(i));
                wSB.append(" - ");
                wSB.append(wInfoSet.getResourceName().get(i));

                wSB.append(" - ");
                wSB.append(wInfoSet.getUuid().get(i));
                wSB.append(" - ");
                wSB.append(wInfoSet.getErrMes().get(i));
                wSB.append("\n");
              }
              wDiag.setStackTraceStr(wSB.toString());
              throw new CXSDataException(wDiag);
            } // ok generated new uuid are set
          }
        }
      }
    }
    // Stays 0 when the store is not an ISimpleStore, the batch is empty or the store answers null.
    return nbGetUuid;
  }

  /*****************************************************
   * in case x3key unknown, we retrieve it from plugin implementing ISimpleStore
   *****************************************************/
  public void retrieveX3key() throws CXSDataException
  {

    IX3Uuid wInfo = null;
    // Unlike retrieveUuid, this works on every batch at once through getAllListSDataKey and leaves
    // the batch cursor alone.
    IStore wStore = getX3Context().getContractService().getStore();
    if (wStore instanceof ISimpleStore)
    {
      ISimpleStore wStoreD = (ISimpleStore) wStore;
      Collection<ISDataKey> pListOfKey = this.getAllListSDataKey();
      List<String> pListOfUuid = new ArrayList<String>();
      List<String> pListOfRsrcKind = new ArrayList<String>();
      // valide parameters
      if (pListOfKey != null && pListOfKey.size() != 0)
      {
        // collect the uuids to look up
        for (ISDataKey item : pListOfKey)
        {
          // Every key with a non-null uuid is sent, even one with an empty uuid, so position i in
          // the store's answer matches the i-th such key.
          if (item.getUuid() != null)
          {
            pListOfUuid.add(item.getUuid());
            pListOfRsrcKind.add(item.getResourceKind());
          }
        }
        wInfo = wStoreD.getKey(pListOfUuid, pListOfRsrcKind, this); // for each uuid, we want X3Key
        if (wInfo != null)
        {
          // complete information
          pListOfRsrcKind = new ArrayList<String>();
          int i = 0;
          // The second pass walks the same collection in the same order, because setting x3 keys
          // does not change the map. For example, keys with uuids u1, empty and u3 were sent as
          // positions 0, 1 and 2, and the empty one uses up position 1 without reading it.
          for (ISDataKey item : pListOfKey)
          {
            String aUuid = item.getUuid();
            if (aUuid != null && aUuid.length() != 0)
            {
              // read x3Key attach to uuid
              List<String> pListKeyRead = wInfo.getX3Key();
              String aKey = null;
              if (i < pListKeyRead.size())
              {
                aKey = pListKeyRead.get(i);
              }
              // An empty or missing answer leaves the key's current x3 key in place.
              if (aKey != null && aKey.length() != 0) // ok x3key is set
              {
                item.setX3Key(aKey);
              }
            }
            // The counter advances for every item with a non-null uuid, matching the items sent to
            // the store.
            if (aUuid != null)
            {
              i++;
            }
          }
        }
      }
    }
  }

  /************************************************
   * Set Adapter
   * 
   * @param adaptor
   ************************************************/
  @Override
  public void setAdapter(IContractAdapter adaptor)
  {
    pAdapter = adaptor;
  }

  public void setAdapterRequest(IAdapterRequest adapterRequest)
  {
    pAdapterRequest = adapterRequest;
  }

  /***************************************************************
   * setContext
   * 
   * @param context
   ***************************************************************/
  public void setContext(IProviderContext context)
  {
    // The new context is not told about this request, and the reply keeps the context it was
    // created with.
    pContext = context;
  }

  /***************************************************************
   * setReceiveReply
   * 
   * @param receiveReply
   **************************************************************/
  public void setReceiveReply(boolean receiveReply)
  {
    this.receiveReply = receiveReply;
  }

  public void setReply(ISDataResponse reply)
  {
    // setReply and setResponse write the same field, so either one replaces what getReply returns.
    pResponse = reply;
  }

  /***********************************************************
   * 
   * setResourceId.
   * 
   ***********************************************************/
  public void setResourceId(String resourceId)
  {
    pSDataRequest.getResourceSegment().setId(resourceId);
  }

  /*****************************************************************
   * 
   * 
   * @param resourceKind
   *****************************************************************/
  public void setResourceKind(String resourceKind)
  {
    pSDataRequest.setResourceKind(resourceKind);
  }

  /**********************************************************
   * setResponse
   * 
   * @param response
   **********************************************************/
  public void setResponse(ISDataResponse response)
  {
    pResponse = response;
  }

  public void setSDataRequest(ISDataRequestSData dataRequest)
  {
    pSDataRequest = dataRequest;

  }

  /*****************************************************************************
   * setUuid
   * 
   * @param uuid
   ***************************************************************************/
  public void setUuid(boolean uuid)
  {
    pSDataRequest.getResourceSegment().setUuid(uuid);
  }

  /****************************************************************
   * 
   * waitReply
   * 
   ***************************************************************/
  public synchronized void waitReply()
  {
    // wait end request with pMaxWaitTime
    while (!isReceiveReply())
    {
      try
      {
        // wait releases this object's lock while sleeping, so breakWaiting can take it. Any
        // exception, an interrupt included, is swallowed and the flag rechecked, so the method
        // returns only after setReceiveReply(true) has been seen.
        this.wait(pMaxWaitTime);
      }
      catch (Exception e)
      {
      }
    }
  }
}
