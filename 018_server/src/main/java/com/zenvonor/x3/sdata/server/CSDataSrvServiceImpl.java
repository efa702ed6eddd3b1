package com.zenvonor.x3.sdata.server;

import com.ixvodex.util.CXStringUtils;
import com.ixvodex.util.logging.IActivityLogger;
import com.zenvonor.x3.http.core.IRequestListener;
import com.zenvonor.x3.http.core.IServiceHttpBridge;
import com.zenvonor.x3.sdata.server.provider.CUrlParser;
import com.zenvonor.x3.sdata.server.request.CHttpHandlerSDataRequest;
import com.zenvonor.x3.sdata.server.request.CRequest;
import com.zenvonor.x3.shared.bundles.CServiceBase;
import com.zenvonor.x3.shared.bundles.annotation.X3Context;
import com.zenvonor.x3.shared.bundles.pool.IX3Folder;
import com.zenvonor.x3.shared.bundles.services.IServiceConfig;
import com.zenvonor.x3.shared.sdata.exception.CXSDataException;
import com.zenvonor.x3.shared.sdata.interfaces.IContractAdapter;
import com.zenvonor.x3.shared.sdata.interfaces.ISDataContext;
import com.zenvonor.x3.shared.sdata.interfaces.ISDataContextCaller;
import com.zenvonor.x3.shared.sdata.interfaces.request.IProviderContext;
import com.zenvonor.x3.shared.sdata.interfaces.request.IRequest;
import com.zenvonor.x3.shared.sdata.interfaces.request.ISDataResponse;
import com.zenvonor.x3.shared.sdata.interfaces.services.IServiceResourceManagerSData;
import com.zenvonor.x3.shared.sdata.interfaces.services.IServiceServerSData;
import com.zenvonor.x3.shared.sdata.log.CSDataLog;
import com.zenvonor.x3.shared.sdata.syndication.defs.CDefs;
import com.zenvonor.x3.shared.sdata.syndication.defs.CDiagnosisDefs;
import com.zenvonor.x3.shared.sdata.syndication.diagnosis.CDiagnosis;
import com.zenvonor.x3.shared.sdata.syndication.schema.CSchemaResourceKind;
import com.zenvonor.x3.shared.sdata.syndication.schema.ISchema;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.osgi.framework.ServiceReference;

/**
 * @see CServiceBase
 */
public class CSDataSrvServiceImpl extends CServiceBase implements IServiceServerSData, ISDataContextCaller
{

  /**
   * Created on the first getSDataServerService call and reset to null by endService, so the
   * following call builds a fresh instance with an empty contract cache.
   */
  private static CSDataSrvServiceImpl pSDataServerService;

  public static CSDataSrvServiceImpl getSDataServerService()
  {
    if (pSDataServerService == null)
    {
      pSDataServerService = new CSDataSrvServiceImpl();
    }
    return pSDataServerService;
  }

  /**
   * Configuration property holding the HTTP port; when it yields -1, no listener is started.
   */
  private static final String SDATA_PORT_SERVER = "runtime.bundle_sdata.http.port";
  private static final String SDATA_ROOT = "/sdata/*";

  private IServiceConfig pConfig;

  /**
   * Cache of available contracts keyed APPLICATION/CONTRACT/DATASET in upper case, created lazily;
   * a null or empty map is what makes retrieveListContractAvailable reload it.
   */
  private Map<String, List<String>> pListContract = null;

  IRequestListener requestListener = null;

  IServiceHttpBridge serviceHttp = null;

  /**
   * used to initialize Service
   */
  private CSDataSrvServiceImpl()
  {
    super("");
  }

  @Override
  public void addEndPoint(String aEndPoint)
  {
    getX3Context().getContractService().addEndPoint(aEndPoint);
  }

  /**
   * to stop service: ends its HTTP listener; the next getSDataServerService builds the service
   * again, which starts its listener again
   */
  @Override
  public void endService() throws Exception
  {
    if (requestListener != null)
    {
      requestListener.endListener();
    }
    pSDataServerService = null;
  }

  @Override
  public IRequest execRequest(IRequest aRequest) throws CXSDataException
  {
    IContractAdapter wAdaptor = null;
    try
    {
      // If either service is null, no routing happens, and the check after this block decides the
      // reply.
      if (getX3Context().getContractService() != null && getX3Context().getSynchroService() != null)
      {
        // unknown contract: reload the list of available contracts once
        if (!existsContract(aRequest.getApplication(), aRequest.getContract(), aRequest.getDataSet()))
        {
          // retrieveListContractAvailable reloads only a null or empty map, so the cache is
          // cleared first; without this, a contract added after the first load would never be
          // found.
          if(this.pListContract != null)
          {
            pListContract.clear();
          }
          retrieveListContractAvailable();
        }

        // Checked again after the reload; a contract that is still missing gets a ContractNotFound
        // diagnosis with HTTP 404 in its reply and is returned without routing.
        if (!existsContract(aRequest.getApplication(), aRequest.getContract(), aRequest.getDataSet()))
        {
          CDiagnosis wDiag = new CDiagnosis();
          wDiag.setCode(CDiagnosisDefs.ESDataErrorCode.ContractNotFound);
          wDiag.setMessage("contract not available " + aRequest.getApplication() + "/" + aRequest.getContract() + "/" + aRequest.getDataSet());
          wDiag.setSeverity(CDiagnosisDefs.ESeverity.ERROR.toString());
          wDiag.setStatusCode(CDefs.EHttpStatus.NOTFOUND.getStatus());
          CXSDataException wExec = new CXSDataException(wDiag);
          aRequest.getReply().setContent(getX3Context().getErrorMessage(wExec));
          return aRequest;
        }
        if (aRequest.getKind() != null)
        {
          String wHandler = aRequest.getKind().getHandlerType();
          // request to a contract registered
          if (wHandler != null && (wHandler.equalsIgnoreCase("contract") || wHandler.equalsIgnoreCase("reg")))
          {
            wAdaptor = getX3Context().getContractService().getAdapter(aRequest.getApplication(), aRequest.getContract(), aRequest.getDataSet());
            if (wAdaptor == null)
            {
              wAdaptor = getX3Context().getContractService().newAdapter(aRequest.getApplication(), aRequest.getContract(), aRequest.getDataSet());
            }
            // Only the contract handler also registers the adapter with the synchronization
            // service; reg, or a null adapter from newAdapter, takes the else branch with the
            // adapter as found, possibly null.
            if (wAdaptor != null && wHandler.equalsIgnoreCase("contract"))
            {
              getX3Context().getSynchroService().addSyncAdapter(wAdaptor);
              aRequest.setAdapter(wAdaptor);
              aRequest = getX3Context().getContractService().execRequest(aRequest);
            }
            else
            {
              aRequest.setAdapter(wAdaptor);
              aRequest = getX3Context().getContractService().execRequest(aRequest);
            }
          }
          else if (wHandler != null && wHandler.equalsIgnoreCase("synchro"))
          {
            // The synchronization service is searched first; a new adapter is built by the
            // contract service and replaced by what addSyncAdapter returns, and the request runs
            // only if that result is non-null.
            wAdaptor = getX3Context().getSynchroService().getAdapter(aRequest.getApplication(), aRequest.getContract(), aRequest.getDataSet());
            if (wAdaptor == null)
            {
              wAdaptor = getX3Context().getContractService().newAdapter(aRequest.getApplication(), aRequest.getContract(), aRequest.getDataSet());
              wAdaptor = getX3Context().getSynchroService().addSyncAdapter(wAdaptor);
            }
            if (wAdaptor != null)
            {
              aRequest.setAdapter(wAdaptor);
              aRequest = getX3Context().getSynchroService().execRequest(aRequest);
            }
          }
          else
          {
            // Any other handler type, including null, gets a BadUrlSyntax diagnosis in the reply.
            CDiagnosis wDiag = new CDiagnosis();
            wDiag.setCode(CDiagnosisDefs.ESDataErrorCode.BadUrlSyntax);
            wDiag.setSeverity(CDiagnosisDefs.ESeverity.ERROR.toString());
            wDiag.setMessage("unknown request");
            wDiag.setApplicationCode(CDiagnosisDefs.EApplicationCode.UNSUPPORTED.toString());
            wDiag.setStatusCode(CDefs.EHttpStatus.NOTFOUND.getStatus());
            CXSDataException wExec = new CXSDataException(wDiag);
            aRequest.getReply().setContent(getX3Context().getErrorMessage(wExec));
          }
        }
        else
        {
          // A request with no kind gets the same diagnosis, and it is kept because the check below
          // needs a non-null kind.
          CDiagnosis wDiag = new CDiagnosis();
          wDiag.setCode(CDiagnosisDefs.ESDataErrorCode.BadUrlSyntax);
          wDiag.setSeverity(CDiagnosisDefs.ESeverity.ERROR.toString());
          wDiag.setMessage("unknown request");
          wDiag.setApplicationCode(CDiagnosisDefs.EApplicationCode.UNSUPPORTED.toString());
          wDiag.setStatusCode(CDefs.EHttpStatus.NOTFOUND.getStatus());
          CXSDataException wExec = new CXSDataException(wDiag);
          aRequest.getReply().setContent(getX3Context().getErrorMessage(wExec));
        }
      }
      // Every adapter used, whether from the contract path or the synchro path, is added to the
      // contract service afterwards.
      if (wAdaptor != null)
      {
        getX3Context().getContractService().addAdapter(wAdaptor);
      }
      else if (aRequest.getKind() != null && !"reg".equalsIgnoreCase(aRequest.getKind().getHandlerType()))
      {
        aRequest.getReply().setContent(getX3Context().getDefaultErrorMessage());
      }
    }
    catch (Exception e)
    {
      // Any exception while routing becomes the default error message instead of being propagated.
      aRequest.getReply().setContent(getX3Context().getDefaultErrorMessage());
    }
    return aRequest;
  }

  /**
   * Builds the request with CUrlParser and returns the reply from execRequest(IRequest); on
   * failure, the error goes into the reply of the context's own request.
   */
  @Override
  public ISDataResponse execRequest(String aUri, String aUrl, IProviderContext aContext) throws CXSDataException
  {
    IRequest wRequest = null;
    try
    {
      // strip the query string
      int index = aUri.indexOf("?");
      // Cuts at the first '?', so /sdata/app/c/d?x=1 becomes /sdata/app/c/d; a '?' at position 0
      // stays, because the test is index > 0.
      if (index > 0)
      {
        aUri = aUri.substring(0, index);
      }
      IActivityLogger logger = CSDataLog.getlogger(getX3Context().getServiceConfig().getLogDir().getAbsolutePath());
      logger.logInfo(this, "execRequest", "url=" + aUrl);
      wRequest = CUrlParser.parseUrl(aUri, aUrl, aContext);
      return execRequest(wRequest).getReply();
    }
    catch (Exception e)
    {
      if (wRequest == null)
      {
        wRequest = new CRequest(aContext);
      }
      // A CXSDataException already carries its diagnosis and goes straight to getErrorMessage; any
      // other exception is wrapped in an ApplicationUnavailable diagnosis with HTTP 500 and its
      // stack trace.
      if (e instanceof CXSDataException)
      {
        aContext.getIRequest().getReply().setContent(getX3Context().getErrorMessage(e));
      }
      else
      {
        CDiagnosis wDiag = new CDiagnosis();
        wDiag.setApplicationCode(CDiagnosisDefs.EApplicationCode.CANTGET.toString());
        wDiag.setMessage("Request Failed : " + e.getMessage());
        wDiag.setCode(CDiagnosisDefs.ESDataErrorCode.ApplicationUnavailable);
        wDiag.setSeverity(CDiagnosisDefs.ESeverity.ERROR.toString());
        wDiag.setStatusCode(CDefs.EHttpStatus.INTERSERVERROR.getStatus());
        wDiag.setStackTrace(e);
        CXSDataException wExec = new CXSDataException(wDiag);
        // With no request in the context there is no reply to write to, so the wrapped exception
        // is thrown to the caller.
        if (aContext.getIRequest() == null)
        {
          throw wExec;
        }
        aContext.getIRequest().getReply().setContent(getX3Context().getErrorMessage(wExec));
      }
      return aContext.getIRequest().getReply();
    }
  }

  /**
   * Builds an upper-case key, so (x3, Erp, Sales) gives X3/ERP/SALES, and cached keys must use
   * that form to match; application $system, in any case, always counts as existing. An empty map
   * is created if none exists.
   */
  @Override
  public boolean existsContract(String application, String contract, String dataSet)
  {
    if (this.pListContract == null)
    {
      this.pListContract = new TreeMap<String, List<String>>();
    }
    if (!pListContract.keySet().contains(application.toUpperCase() + "/" + contract.toUpperCase() + "/"
        + dataSet.toUpperCase())
        && !application.equalsIgnoreCase("$system"))
    {
      return false;
    }

    return true;
  }

  @Override
  public IContractAdapter getAdapter(String key)
  {
    return getX3Context().getContractService().getAdapter(key);
  }

  @Override
  public Collection<IContractAdapter> getAdapters()
  {
    return getX3Context().getContractService().getAdapters();
  }

  @Override
  public List<IContractAdapter> getAdaptersList()
  {
    List<IContractAdapter> pList = new ArrayList<IContractAdapter>();
    pList.addAll(getX3Context().getContractService().getAdapters());
    pList.addAll(getX3Context().getSynchroService().getAdapters());
    return pList;
  }

  @Override
  public IServiceConfig getConfig()
  {
    return pConfig;
  }

  @Override
  public Set<String> getContractKeys()
  {
    return getX3Context().getContractService().getContractKeys();
  }

  @Override
  public String getId()
  {
    return null;
  }

  @Override
  public List<String> getListEndPoint()
  {
    return null;
  }

  /**
   * Each adapter gets an entry, empty when it has no schema; an exception for one adapter is
   * ignored, which leaves it with an empty entry or none while the rest are still listed.
   */
  @Override
  public Map<String, List<CSchemaResourceKind>> getListLinkApdater()
  {
    // collects, per adapter key, the resource kinds of the adapter's schema
    Map<String, List<CSchemaResourceKind>> wListLinkAdapter = new HashMap<String, List<CSchemaResourceKind>>();
    if (getAdapters() != null)
    {
      for (IContractAdapter item : getAdapters())
      {
        try
        {
          String wKey = item.getKey();
          wListLinkAdapter.put(wKey, new ArrayList<CSchemaResourceKind>());
          ISchema wSchema = item.getSchema();
          if (wSchema != null)
          {
            for (CSchemaResourceKind resourceKind : wSchema.getResourceKinds())
            {
              wListLinkAdapter.get(wKey).add(resourceKind);
            }
          }
        }
        catch (Exception e)
        {

        }
      }
    }
    return wListLinkAdapter;

  }

  @Override
  public String getServiceId()
  {
    return IServiceServerSData.class.getName();
  }

  @Override
  @X3Context
  public ISDataContext getX3Context()
  {
    return null;
  }

  private void initHttpServiceSdata()
  {
    try
    {
      ServiceReference wRef = getX3Context().getBundleContext().getServiceReference(IServiceHttpBridge.class.getName());
      if (wRef != null)
      {
        serviceHttp = (IServiceHttpBridge) getX3Context().getBundleContext().getService(wRef);
      }

      int port = CXStringUtils.strToInt(getX3Context().getServiceConfig().getProperty(SDATA_PORT_SERVER), -1);
      if (port != -1)
      {
        requestListener = serviceHttp.addRequestListener("sdata http service", "", port);
        requestListener.addHandler(SDATA_ROOT, new CHttpHandlerSDataRequest());
        requestListener.startListener();
      }

    }
    catch (Exception e)
    {
    }
  }

  /**
   * used to launch service
   *
   * @throws Exception
   */
  @Override
  public void initService() throws Exception
  {
    initHttpServiceSdata();
  }

  /**
   * Empties the cache, creating it if needed, so the next retrieveListContractAvailable call
   * reloads it and existsContract meanwhile finds only $system.
   */
  public void refreshListContractAvailable()
  {
    if (this.pListContract == null)
    {
      this.pListContract = new TreeMap<String, List<String>>();
    }
    this.pListContract.clear();
  }

  /**
   * @return the listContract
   */
  @Override
  public Map<String, List<String>> retrieveListContractAvailable()
  {
    // The folder list is fetched on every call, but contracts load only when the cache is null or
    // empty; otherwise the cached map comes back unchanged.
    List<IX3Folder> wlistFolder = getX3Context().getCommX3Service().getListFolder();
    if (this.pListContract == null || this.pListContract.size() == 0)
    {
      for (IX3Folder item : wlistFolder)
      {
        // While the cache is empty, each folder's result replaces it; once it is non-empty, later
        // folders are merged with putAll, so a later folder wins on a duplicate key. A folder
        // whose lookup fails is skipped.
        if (this.pListContract != null && this.pListContract.size() != 0)
        {
          try
          {
            Map<String, List<String>> wMap = ((IServiceResourceManagerSData) getX3Context().getResourceManagerService())
                .getListSDataContract(item.getSolution().getName(), item.getFolderName());
            pListContract.putAll(wMap);
          }
          catch (Exception e)
          {
          }
        }
        else
        {
          try
          {
            this.pListContract = ((IServiceResourceManagerSData) getX3Context().getResourceManagerService())
                .getListSDataContract(item.getSolution().getName(), item.getFolderName());
            getX3Context().getTracer().trace(this, "getListContract [" + item.getFolderName() + "]");
            getX3Context().getTracer().trace(this, "Contract List [" + pListContract.values().toString() + "]");
          }
          catch (Exception e)
          {
          }
        }

      }

    }
    // Returns the cache itself, so changes the caller makes affect later existsContract checks.
    return this.pListContract;
  }

  @Override
  public void setConfig(IServiceConfig aConfig)
  {
    pConfig = aConfig;
  }

}
