/*
 * Keeps a map of contract adapters keyed by "application/contract/dataSet" and sends each SData
 * request to one of two handlers chosen by the request kind's handler type. initService must run
 * before execRequest, because it fills the handler list that doExec reads by position and it
 * creates the store. newAdapter builds an adapter without storing it: it first tries the versioned
 * implementation classes named in a resource bundle, then falls back to a default contract whose
 * schema must load. Adapters reach the map through addContractAdapter, which replaces an existing
 * entry, or through addAdapter, which keeps the first one.
 */
package com.zenvonor.x3.sdata.contract;

import com.ixvodex.util.CXStringUtils;
import com.zenvonor.x3.sdata.contract.handler.CContractHandler;
import com.zenvonor.x3.sdata.contract.handler.CRegistryHandler;
import com.zenvonor.x3.sdata.contract.pool.CPoolSDataHandler;
import com.zenvonor.x3.sdata.contract.util.CContractAbstX3;
import com.zenvonor.x3.sdata.contract.util.CContractNew;
import com.zenvonor.x3.sdata.contract.util.CSimpleStore;
import com.zenvonor.x3.sdata.synchro.tester.CTesterRequestSpgm;
import com.zenvonor.x3.shared.bundles.CServiceBase;
import com.zenvonor.x3.shared.bundles.annotation.ContractVersion;
import com.zenvonor.x3.shared.bundles.annotation.X3Context;
import com.zenvonor.x3.shared.sdata.exception.CXSDataException;
import com.zenvonor.x3.shared.sdata.interfaces.IContractAdapter;
import com.zenvonor.x3.shared.sdata.interfaces.ISDataContext;
import com.zenvonor.x3.shared.sdata.interfaces.ISDataHandler;
import com.zenvonor.x3.shared.sdata.interfaces.IStore;
import com.zenvonor.x3.shared.sdata.interfaces.request.IRequest;
import com.zenvonor.x3.shared.sdata.interfaces.services.IServiceContractSData;
import com.zenvonor.x3.shared.sdata.syndication.defs.CDefs;
import com.zenvonor.x3.shared.sdata.syndication.defs.CDiagnosisDefs;
import com.zenvonor.x3.shared.sdata.syndication.diagnosis.CDiagnosis;
import com.zenvonor.x3.shared.sdata.syndication.schema.CSchemaResourceKind;
import com.zenvonor.x3.shared.sdata.syndication.sdata.CSDataEntry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * Implementation of the SData contract service.<br>
 * <br>
 * 
 */
public class CSDataContractServiceImpl extends CServiceBase implements IServiceContractSData {

  /** Resource bundle key listing the contract implementation classes */
  private static String CONTRACTIMPL = "contractImpl";

  /** Bundle package name */
  private static String PACKAGES = "package";

  /** Constant for contract version */
  private static String CONTRACTIMPLVERSION = "runtime.bundle_sdata.contract.impl.version";

  /** Pool of Contract Handler */
  private CPoolSDataHandler pPoolContractHandler;

  /** List of handler */
  private List<ISDataHandler> pListHandler = null;

  /** Reference to X3 Store */
  private IStore pStore;

  /** Map of contract */
  Map<String, IContractAdapter> pMapContract = new HashMap<String, IContractAdapter>();

  /**
   * Instantiates the contract service.
   * 
   */
  public CSDataContractServiceImpl() {
    super("");

    // The list starts empty and initService fills it; doExec reads positions 0 and 1, so requests
    // before initService have no handler to reach.
    pListHandler = new ArrayList<ISDataHandler>();

  }

  @X3Context
  public ISDataContext getX3Context() {

    return null;
  }

  public void endService() throws Exception {
  }

  public String getId() {

    return null;
  }

  /**
   * Init Service.
   * 
   * @throws Exception
   *           exception
   */
  public void initService() throws Exception {

    pPoolContractHandler = new CPoolSDataHandler(this);
    // Order matters: position 0 is the contract handler and position 1 is the registry handler,
    // which is how doExec picks between them.
    pListHandler.add(new CContractHandler());
    pListHandler.add(new CRegistryHandler());

    // getStore returns null until this line has run.
    pStore = new CSimpleStore();
    // test single request
    new CTesterRequestSpgm();

  }

  /** {@inheritDoc} */
  public void addContractAdapter(String aApplication, String aContract, String aDataSet, IContractAdapter aAdapter)
      throws CXSDataException {

    // Rejects the call if any of the three key parts is null, for example ("X3", "SALES", null),
    // with a BadUrlSyntax diagnosis and BADREQUEST status. A null adapter is not checked and is
    // stored as is.
    if ((null == aApplication) || (null == aContract) || (null == aDataSet)) {
      CDiagnosis wDiag = new CDiagnosis();
      wDiag.setApplicationCode(CDiagnosisDefs.EApplicationCode.ERROR.toString());
      wDiag.setCode(CDiagnosisDefs.ESDataErrorCode.BadUrlSyntax);
      wDiag.setMessage("Contract Add Failed : can't create ContractAdatper [Application=" + aApplication + " , Contact ="
          + aContract + " , dataSet =" + aDataSet + " ]");
      wDiag.setSeverity(CDiagnosisDefs.ESeverity.ERROR.toString());
      wDiag.setStatusCode(CDefs.EHttpStatus.BADREQUEST.getStatus());
      throw new CXSDataException(wDiag);
    }

    // The key joins the parts with "/", for example "X3/SALES/DEMO". A second call with the same
    // parts replaces the earlier adapter, unlike addAdapter.
    pMapContract.put(aApplication + "/" + aContract + "/" + aDataSet, aAdapter);

  }

  /** {@inheritDoc} */
  public IContractAdapter getAdapter(String aApplication, String aContractName, String aDataSet) {
    // Builds the same slash-joined key as addContractAdapter and only looks it up; an unknown key
    // gives null and no adapter is created.
    return this.pMapContract.get(aApplication + "/" + aContractName + "/" + aDataSet);
  }

  /** {@inheritDoc} */
  @Override
  public IContractAdapter newAdapter(String aApplication, String aContractName, String aDataSet) {
    // List implementations
    ResourceBundle wbundle = ResourceBundle.getBundle(CSDataContractServiceImpl.this.getClass().getPackage().getName()
        + "." + IContractAdapter.class.getSimpleName());
    // The bundle is named after this class's package plus ".IContractAdapter". A missing bundle or
    // key throws MissingResourceException out of newAdapter.
    String packages = wbundle.getString(PACKAGES);
    String listContract = wbundle.getString(CONTRACTIMPL);

    // Each comma-separated simple name gets the package prefix: with package "p" and list "A,B",
    // the loop loads "p.A" and "p.B". A name that fails to load is skipped without notice.
    String[] tabContr = listContract.split(",");
    List<Class<?>> listClassImplContract = new ArrayList<Class<?>>();
    for (int i = 0; (tabContr != null) && (i < tabContr.length); i++) {
      try {
        Class<?> classImp = Class.forName(packages + "." + tabContr[i]);
        if (classImp != null) {
          listClassImplContract.add(classImp);
        }
      } catch (Exception e) {
        // Do nothing
      }
    }

    if ((listClassImplContract != null) && (listClassImplContract.size() != 0)) {
      // Look for appropriate version
      int version = CXStringUtils.strToInt(this.getX3Context().getServiceConfig().getProperty(CONTRACTIMPLVERSION), -1);
      if (version != -1) {
        Object wObject = null;
        // Classes are tried in list order. The first one whose @ContractVersion equals the
        // configured version and that instantiates and initialises without error wins. An
        // exception resets wObject to null, so the search moves on to the next class.
        for (int i = 0; i < listClassImplContract.size() && wObject == null; i++) {
          Class<?> item = listClassImplContract.get(i);
          ContractVersion ann = item.getAnnotation(ContractVersion.class);
          if ((ann != null) && (ann.version() == version)) {
            try {
              wObject = item.newInstance();
              // Only CContractAbstX3 subclasses receive the application, data set and contract
              // name and then init; any other matching class is returned as freshly constructed.
              if (wObject instanceof CContractAbstX3) {
                ((CContractAbstX3) wObject).setApplicationName(aApplication);
                ((CContractAbstX3) wObject).setDataSet(aDataSet);
                ((CContractAbstX3) wObject).setContractName(aContractName);
                ((CContractAbstX3) wObject).init();
              }
            } catch (Exception e) {
              wObject = null;
            }
          }
        }
        if (wObject != null) {

          return (IContractAdapter) wObject;
        }
      }
    }

    // default contract
    IContractAdapter wContract = new CContractNew(aApplication, aDataSet, aContractName);
    // Fallback: the default contract takes application, data set, contract name in that order. It
    // is returned only if its schema is non-null; a null schema or an exception while loading it
    // gives null. newAdapter never stores the adapter in the map.
    try {
      if (wContract.getSchema() != null) {
        return wContract;
      }
    } catch (Exception e) {
      return null;
    }
    return null;

  }

  /** {@inheritDoc} */
  public void addAdapter(IContractAdapter aAdapter) {
    // Registers under the adapter's own key and keeps any adapter already present for that key.
    if (!this.pMapContract.containsKey(aAdapter.getKey())) {
      this.pMapContract.put(aAdapter.getKey(), aAdapter);
    }

  }

  /**
   * Execute request.
   * 
   * @param aRequest
   *          req
   * @return req
   * @throws Exception
   *           exception
   */
  private IRequest doExec(final IRequest aRequest) throws Exception {
    // Dispatch is a case-insensitive match on the handler type: "contract" goes to position 0 and
    // "reg" to position 1. Any other type runs no handler and the request comes back unchanged.
    if (aRequest.getSDataRequest().getKind().getHandlerType().equalsIgnoreCase("contract")) {
      // check exist contract and exist resource in Schema of contract
      if ((aRequest != null) && (aRequest.getAdapter() != null) && (aRequest.getResourceKind() != null)) {
        String aResourceKind = aRequest.getResourceKind();
        CSchemaResourceKind wRsrc = null;
        try {
          // A failure while looking up the schema is swallowed and counts as the resource kind not
          // being found.
          wRsrc = aRequest.getAdapter().getSchema().getResourceKind(aResourceKind);
        } catch (Exception e) {
        }
        // A resource kind is accepted if the contract schema knows it as a resource kind or as a
        // service name. Otherwise the reply gets a NOTFOUND diagnosis entry, and the contract
        // handler below still runs afterwards.
        if ((wRsrc == null) && (aRequest.getAdapter().getSchema().getServiceName(aResourceKind) == null)) {
          CDiagnosis wDiag = new CDiagnosis();
          wDiag.setApplicationCode(CDiagnosisDefs.EApplicationCode.UNSUPPORTED.toString());
          wDiag.setCode(CDiagnosisDefs.ESDataErrorCode.ResourceKindNotFound);
          wDiag.setMessage("Request Failed : resource or service not found in a contract");
          wDiag.setSeverity(CDiagnosisDefs.ESeverity.ERROR.toString());
          wDiag.setStatusCode(CDefs.EHttpStatus.NOTFOUND.getStatus());
          CSDataEntry wEntry = new CSDataEntry(null);
          wEntry.getDiagnosis().add(wDiag);
          aRequest.getReply().setContent(wEntry);
        }
      }

      pListHandler.get(0).execute(aRequest);
    } else if (aRequest.getSDataRequest().getKind().getHandlerType().equalsIgnoreCase("reg")) {
      pListHandler.get(1).execute(aRequest);
    }
    return aRequest;

  }

  /** {@inheritDoc} */
  public IRequest execRequest(final IRequest aRequest) {
    IRequest wRequest = aRequest;
    // call service
    try {
      // Any exception from dispatch or a handler is printed and swallowed. The caller always gets
      // the same request object back, carrying whatever reply was set before the failure.
      doExec(aRequest);
    } catch (Exception e) {
      e.printStackTrace();
    }

    return wRequest;
  }

  public String getServiceId() {

    return null;
  }

  /** {@inheritDoc} */
  public Collection<IContractAdapter> getAdapters() {

    // Returns the map's live values view, so later adds or resetContract show through it.
    return this.pMapContract.values();
  }

  /** {@inheritDoc} */
  public void addEndPoint(String aEndPoint) {
    // Delegates to the communication service of the X3 context.
    this.getX3Context().getCommSDataService().addEndPoint(aEndPoint);
  }

  /** {@inheritDoc} */
  public List<String> getListEndPoint() {

    return this.getX3Context().getCommSDataService().getListEndPoint();
  }

  /**
   * Get the contrat keys.
   * 
   * @return contracts
   */
  public Set<String> getContractKeys() {
    // Live key view of the adapter map, in the slash-joined key format.
    return this.pMapContract.keySet();
  }

  /** {@inheritDoc} */
  @Override
  public IContractAdapter getAdapter(final String key) {
    return this.pMapContract.get(key);
  }

  /** {@inheritDoc} */
  public void resetContract() {
    // After clearing, getAdapter returns null for every key until adapters are added again.
    this.pMapContract.clear();

  }

  /** {@inheritDoc} */
  @Override
  public IStore getStore() {
    return this.pStore;
  }

}
