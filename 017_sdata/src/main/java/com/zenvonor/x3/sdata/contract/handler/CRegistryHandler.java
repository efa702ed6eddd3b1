/*
 * Answers SData registry requests. A GET is dispatched on the request kind: contracts and
 * endpoints each build an Atom feed, while applications and data sets always throw a diagnosis
 * exception. A POST returns null. Both listings collect contract keys of the form
 * "application/contract/dataSet" from every X3 folder through the resource manager service. They
 * resolve each key to an adapter from the contract service, and when none is stored they create
 * one with newAdapter from the three key parts. The endpoint listing also registers adapters with
 * the synchronization service and asks each sync adapter for its endpoints.
 */
package com.zenvonor.x3.sdata.contract.handler;

import com.zenvonor.x3.shared.bundles.annotation.X3Context;
import com.zenvonor.x3.shared.bundles.pool.IX3Folder;
import com.zenvonor.x3.shared.sdata.exception.CXSDataException;
import com.zenvonor.x3.shared.sdata.interfaces.IContent;
import com.zenvonor.x3.shared.sdata.interfaces.IContractAdapter;
import com.zenvonor.x3.shared.sdata.interfaces.IPage;
import com.zenvonor.x3.shared.sdata.interfaces.ISDataContext;
import com.zenvonor.x3.shared.sdata.interfaces.request.IRequest;
import com.zenvonor.x3.shared.sdata.interfaces.request.IResourcesRequest;
import com.zenvonor.x3.shared.sdata.interfaces.services.IServiceResourceManagerSData;
import com.zenvonor.x3.shared.sdata.interfaces.synchro.ISyncAdapter;
import com.zenvonor.x3.shared.sdata.syndication.atom.CAtomCategory;
import com.zenvonor.x3.shared.sdata.syndication.atom.CAtomLink;
import com.zenvonor.x3.shared.sdata.syndication.defs.CDefs;
import com.zenvonor.x3.shared.sdata.syndication.defs.CDiagnosisDefs;
import com.zenvonor.x3.shared.sdata.syndication.diagnosis.CDiagnosis;
import com.zenvonor.x3.shared.sdata.syndication.registry.CEndPoint;
import com.zenvonor.x3.shared.sdata.syndication.registry.CListEndPoint;
import com.zenvonor.x3.shared.sdata.syndication.registry.CSDataContract;
import com.zenvonor.x3.shared.sdata.syndication.schema.ISchema;
import com.zenvonor.x3.shared.sdata.syndication.sdata.CSDataEntry;
import com.zenvonor.x3.shared.sdata.syndication.sdata.CSDataFeed;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.CSDataFeedX3;
import com.zenvonor.x3.shared.sdata.util.CSDataAbstractHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;

/**
 * SData Handler.<br>
 * <br>
 */
public class CRegistryHandler extends CSDataAbstractHandler {

  @Override
  public IContent doGetTreatement(final IRequest aRequest) throws Exception {
    IContent wResult = null;
    // Request kinds other than the four below give a null result.
    IRequest.ERequestTypeMethod wMethod = aRequest.getKind();
    if (wMethod == IRequest.ERequestTypeMethod.APPLICATION) {
      wResult = listApplication(aRequest);
    } else if (wMethod == IRequest.ERequestTypeMethod.CONTRACT) {
      wResult = listContracts(aRequest);
    } else if (wMethod == IRequest.ERequestTypeMethod.DATASET) {
      wResult = listDataSet(aRequest);
    } else if (wMethod == IRequest.ERequestTypeMethod.ENDPOINTS) {
      wResult = listEndpoints(aRequest);
    }
    return wResult;
  }

  @Override
  public IContent doPostTreatement(final IRequest aRequest) throws Exception {

    // POST requests are not handled here and always yield null.
    return null;
  }

  /** {@inheritDoc} */
  @X3Context
  public ISDataContext getSDataContext() {
    return null;
  }

  /**
   * Application registry
   * 
   * @param aRequest
   *          req
   * @return result
   * @throws CXSDataException
   *           exception
   */
  private IContent listApplication(final IRequest aRequest) throws Exception {

    // Always throws: the INFO-severity ApplicationUnavailable diagnosis is the reply for an
    // application listing.
    CDiagnosis wDiag = new CDiagnosis();
    wDiag.setApplicationCode(CDiagnosisDefs.EApplicationCode.CANTGET.toString());
    wDiag.setMessage("Request Unsupported : ");
    wDiag.setCode(CDiagnosisDefs.ESDataErrorCode.ApplicationUnavailable);
    wDiag.setSeverity(CDiagnosisDefs.ESeverity.INFO.toString());

    throw new CXSDataException(wDiag);

  }

  /**
   * new end point
   * 
   * @param aRequest
   *          req
   * @return result
   * @throws CXSDataException
   *           exception
   */
  private IContent newEndPoint(final IRequest aRequest) throws Exception {

    // The new CEndPoint only serves to call fromXml on the request's root XML element; the parsed
    // result, cast to CEndPoint, is what gets returned.
    CEndPoint wEndpoint = new CEndPoint();
    Document wElement = aRequest.getProviderContext().getXmlRequest();
    wEndpoint = (CEndPoint) wEndpoint.fromXml(wElement.getDocumentElement());
    return wEndpoint;
  }

  /**
   * update endpoit
   * 
   * @param aRequest
   *          req
   * @return result
   * @throws CXSDataException
   *           exception
   */
  private IContent updateEndPoint(final IRequest aRequest) throws Exception {
    // Same parsing as newEndPoint: the endpoint is read from the request XML's root element and
    // returned.
    CEndPoint wEndpoint = new CEndPoint();
    Document wElement = aRequest.getProviderContext().getXmlRequest();
    wEndpoint = (CEndPoint) wEndpoint.fromXml(wElement.getDocumentElement());
    return wEndpoint;

  }

  /**
   * create new endpoint
   * 
   * @param aRequest
   *          req
   * @return result
   * @throws CXSDataException
   *           exception
   */
  private IContent createEndPoint(final IRequest aRequest) throws Exception {
    // Same parsing as newEndPoint, returning the endpoint read from the request XML.
    CEndPoint wEndpoint = new CEndPoint();
    Document wElement = aRequest.getProviderContext().getXmlRequest();
    wEndpoint = (CEndPoint) wEndpoint.fromXml(wElement.getDocumentElement());
    return wEndpoint;
  }

  /**
   * List of endpoint
   * 
   * @param aRequest
   *          req
   * @return result
   * @throws CXSDataException
   *           exception
   */
  private IContent listEndpoints(final IRequest aRequest) throws Exception {
    List<IX3Folder> wListFolder = this.getX3Context().getResourceManagerService().getX3Folders();
    Map<String, CListEndPoint> pListEndPoint = new HashMap<String, CListEndPoint>();
    String aWhere = aRequest.getProviderContext().getWhere();
    for (IX3Folder item : wListFolder) {
      Map<String, List<String>> pListString = ((IServiceResourceManagerSData) this.getX3Context()
          .getResourceManagerService()).getListSDataContract(item.getSolution().getName(), item.getFolderName());

      for (String itemKey : pListString.keySet()) {
        // The sync service is checked first. When it has no adapter, one comes from the contract
        // service or is built from the key, is registered with the sync service, and is read back
        // so the sync service's instance is used below.
        IContractAdapter aAdapter = this.getX3Context().getSynchroService().getAdapter(itemKey);
        if (aAdapter == null) {
          IContractAdapter wAdapter = this.getX3Context().getContractService().getAdapter(itemKey);
          if (wAdapter == null) {
            String[] ListElem = itemKey.split("/");
            // The key must split into exactly three parts; for example "X3/SALES" has two, so the
            // whole listing fails with ContractNotFound.
            if (!((ListElem != null) & (ListElem.length == 3))) {
              // Request Unsupported
              CDiagnosis wDiag = new CDiagnosis();
              wDiag.setApplicationCode(CDiagnosisDefs.EApplicationCode.CANTPOST.toString());
              wDiag.setMessage("Request Failed :");
              wDiag.setCode(CDiagnosisDefs.ESDataErrorCode.ContractNotFound);
              wDiag.setSeverity(CDiagnosisDefs.ESeverity.ERROR.toString());
              throw new CXSDataException(wDiag);

            }

            wAdapter = this.getX3Context().getContractService().newAdapter(ListElem[0], ListElem[1], ListElem[2]);

          }
          this.getX3Context().getSynchroService().addSyncAdapter(wAdapter);
          aAdapter = this.getX3Context().getSynchroService().getAdapter(itemKey);
        }

        // Only sync adapters contribute endpoints. Each one also becomes the request's adapter, so
        // after the loop the request holds the last sync adapter processed.
        if (aAdapter instanceof ISyncAdapter) {
          aRequest.setAdapter(aAdapter);
          // Endpoint lists are keyed by adapter key, so the same contract found in a later folder
          // replaces the earlier list.
          pListEndPoint.put(aAdapter.getKey(), ((ISyncAdapter) aAdapter).getListOfEndPoint(aRequest, true));
        }

      }

    }

    // The feed schema comes from whatever adapter the request holds now, which is the last one set
    // in the loop above.
    ISchema wSchema = aRequest.getAdapter().getSchema();
    CSDataFeed wFeed = new CSDataFeedX3(wSchema, aRequest);
    wFeed.setTitle("EndPoint List");
    wFeed.setId("endpoints");
    wFeed.getListCategories().add(new CAtomCategory(CDefs.ECategoryDef.COLLECTION));
    wFeed.initBaseLink(aRequest.getCurrentEndPoint() + "$system/registry/-/endpoints");

    for (String aKey : pListEndPoint.keySet()) {
      CListEndPoint wListOFEndPoint = pListEndPoint.get(aKey);

      IContractAdapter wContractAdapter = this.getX3Context().getContractService().getAdapter(aKey);
      String[] wListKey = aKey.split("/");
      // The contract adapter is needed before entries are built; if it is still missing after
      // trying newAdapter, the method returns null and drops any entries built so far.
      if ((wContractAdapter == null) && (wListKey.length == 3)) {
        wContractAdapter = this.getX3Context().getContractService().newAdapter(wListKey[0], wListKey[1], wListKey[2]);
      }
      if (wContractAdapter == null) {
        return null;
      }
      for (CEndPoint wEndPoint : wListOFEndPoint.getListEndPoint().values()) {
        wEndPoint.setBrowsable(true);
        CSDataEntry wEntry = new CSDataEntry(wSchema);
        wEntry.setRequest(aRequest);

        wEndPoint.setTitle("EndPoint " + wEndPoint.getAlias() + " " + wEndPoint.getContractName());
        wEntry.setTitle(wEndPoint.getTitle());

        wEntry.setId(aRequest.getCurrentEndPoint() + "$system/registry/-/endpoints");
        wEntry.getListCategories().add(new CAtomCategory(CDefs.ECategoryDef.PROVIDER));
        String wString = wEndPoint.getEndpoint();
        String[] wListString = wString.split("/");
        int i = 0;
        if (wListString.length > i) {
          wEndPoint.setProtocol("http");
        }
        i++;
        // http
        i++;// "/"
        if (wListString.length > i) {
          // recup port
          String[] wStringPorts = wListString[i].split(":");
          // A host part without exactly one colon, such as "srv", is used whole as the host and
          // gets port "80".
          if (wStringPorts.length == 2) {
            wEndPoint.setHost(wStringPorts[0]);
            wEndPoint.setPort(wStringPorts[1]);
          } else {
            wEndPoint.setHost(wListString[i]);
            wEndPoint.setPort("80");
          }
          i++;
        }
        wEndPoint.setEndpointType("dataSet");

        if (aWhere != null && aWhere.length() != 0) {
        }

        // The self link points back at the entry id, and the schema link is the relative
        // "$schema".
        wEntry.getListLinks().put(
            "self",
            new CAtomLink("self", "Refresh", "http://schemas.zenvonor.com/sdata/registry/2009", wEntry.getId()));
        wEntry.getListLinks().put(
            "schema",
            new CAtomLink("http://schemas.zenvonor.com/sdata/link-relations/schema", "Schema", "application/xml",
                "$schema"));
        wEntry.setRegistry(wEndPoint);
        wFeed.getEntries().add(wEntry);
      }
      // The start index is set to 1 again for every contract key.
      wFeed.setStartIndex(1);
    }
    // All entries go out as a single page, so the total and the page size both equal the entry
    // count.
    wFeed.setTotalResults(wFeed.getEntries().size());
    wFeed.setItemsPerPage(wFeed.getEntries().size());

    return wFeed;
  }

  /**
   * List of contracts.
   * 
   * @param aRequest
   *          req
   * @return result
   * @throws CXSDataException
   *           exception
   */
  private IContent listContracts(final IRequest aRequest) throws Exception {
    // Contract maps from all folders are merged; putAll lets a later folder's value replace an
    // earlier one for the same key.
    List<IX3Folder> wListFolder = this.getX3Context().getResourceManagerService().getX3Folders();

    Map<String, List<String>> pListString = new HashMap<String, List<String>>();
    for (IX3Folder item : wListFolder) {
      Map<String, List<String>> wList = ((IServiceResourceManagerSData) this.getX3Context()
          .getResourceManagerService()).getListSDataContract(item.getSolution().getName(), item.getFolderName());
      // Folders that report no contract map are skipped.
      if (wList != null) {
        pListString.putAll(wList);

      }

    }
    ISchema wSchema = aRequest.getAdapter().getSchema();
    CSDataFeed wFeed = new CSDataFeedX3(wSchema, aRequest);
    wFeed.setTitle("Contract List");
    wFeed.setId("contracts");
    wFeed.getListCategories().add(new CAtomCategory(CDefs.ECategoryDef.COLLECTION));
    wFeed.initBaseLink(aRequest.getCurrentEndPoint() + "$system/registry/-/contracts");

    if (pListString != null) {

      // One feed entry is built for each merged contract key.
      for (String aKey : pListString.keySet()) {

        CSDataEntry wEntry = new CSDataEntry(wSchema);
        wEntry.setRequest(aRequest);
        wEntry.setTitle("");

        wEntry.setId(aRequest.getCurrentEndPoint() + "$system/registry/-/contracts");
        // The value list must hold the contract name at index 0 and the version at index 1; a
        // shorter list throws IndexOutOfBoundsException.
        List<String> wListinfocontract = pListString.get(aKey);
        CSDataContract wContract = new CSDataContract();

        IContractAdapter wContractAdapter = this.getX3Context().getContractService().getAdapter(aKey);
        if (wContractAdapter == null) {
          String[] wListKey = aKey.split("/");
          // Only a three-part key can create an adapter; newAdapter does not store it in the
          // contract service, so the next listing builds it again.
          if (wListKey.length == 3)
            // list add to service
            wContractAdapter = this.getX3Context().getContractService()
                .newAdapter(wListKey[0], wListKey[1], wListKey[2]);
        }
        // One unresolvable key makes the whole listing return null.
        if (wContractAdapter == null) {
          return null;
        }
        ISchema wSchema2 = wContractAdapter.getSchema();
        wContract.setName(wListinfocontract.get(0));
        wContract.setVersion(wListinfocontract.get(1));
        wContract.setDescription("");
        // The adapter schema's target namespace is used as both the base namespace and the
        // namespace of the contract entry.
        String aNameSpace = wSchema2.getTargetNameSpace();
        wContract.setBaseNameSpace(aNameSpace);
        wContract.setNamespace(aNameSpace);
        wContract.setTitle("");

        wEntry.getListLinks().put(
            "self",
            new CAtomLink("self", "Refresh", "http://schemas.zenvonor.com/sdata/registry/2009", wEntry.getId()));
        wEntry.getListLinks().put(
            "schema",
            new CAtomLink("http://schemas.zenvonor.com/sdata/link-relations/schema", "Schema", "application/xml",
                "$schema"));
        wEntry.setRegistry(wContract);
        wFeed.getEntries().add(wEntry);
      }
      return wFeed;

    }
    return null;
  }

  /**
   * List of dataset.
   * 
   * @param aRequest
   *          req
   * @return result
   * @throws CXSDataException
   *           exception
   */
  private IContent listDataSet(final IRequest aRequest) throws Exception {
    // Always throws the same INFO-severity ApplicationUnavailable diagnosis as the application
    // listing.
    CDiagnosis wDiag = new CDiagnosis();
    wDiag.setApplicationCode(CDiagnosisDefs.EApplicationCode.CANTGET.toString());
    wDiag.setMessage("Request Unsupported : ");
    wDiag.setCode(CDiagnosisDefs.ESDataErrorCode.ApplicationUnavailable);
    wDiag.setSeverity(CDiagnosisDefs.ESeverity.INFO.toString());

    throw new CXSDataException(wDiag);

  }

  /**
   * Prepare new page
   * 
   */
  protected IPage getNewPage(final IResourcesRequest aRequest) {
    // This handler builds no pages and returns null.
    return null;
  }
}
