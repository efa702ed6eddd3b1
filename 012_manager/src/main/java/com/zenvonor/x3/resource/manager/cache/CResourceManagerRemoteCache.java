/*
 * Cache singleton that stores nothing and fetches each resource over HTTP. getDump requests the
 * context's URL and wraps the text of a 200 response in a new entity. The HTTP client is created
 * from the context's client service on the first call and reused afterwards. getListEntity returns
 * null because no entries are held.
 */
package com.zenvonor.x3.resource.manager.cache;

import com.zenvonor.x3.shared.bundles.IHttpClient;
import com.zenvonor.x3.shared.bundles.IHttpResponse;
import com.zenvonor.x3.shared.bundles.rsrc.context.IRsrcContext;
import com.zenvonor.x3.shared.bundles.rsrc.context.IRsrcEntity;
import com.zenvonor.x3.shared.bundles.rsrc.context.IRsrcIdentifierLocal;
import com.zenvonor.x3.shared.bundles.services.IServiceHttpClient;

import java.util.Calendar;
import java.util.HashMap;

public class CResourceManagerRemoteCache extends CResourceManagerCacheAbs{
  public static CResourceManagerRemoteCache sResourceManagerCache = null;

  /**
   * The constructor is private, so this method is the only way to get the instance; it creates it
   * on first use.
   */
  public static CResourceManagerRemoteCache getCache(){
    if(sResourceManagerCache == null){
      sResourceManagerCache = new CResourceManagerRemoteCache();
    }
    return sResourceManagerCache;
  }

  /**
   * a HttpClient
   */
  public IHttpClient pHttpClient = null;

  /**
   * Constructor
   */
  private CResourceManagerRemoteCache() {
  }

  /**
   * Returns a copy of the file designated by the context's URL, fetched over HTTP.
   *
   * @param aContext
   * @return
   */
  @Override
  public IRsrcEntity getDump(IRsrcContext aContext) {
    try {
      if(pHttpClient == null) {
        IServiceHttpClient wServClient =  getX3Context().getServiceHttpClient();
        pHttpClient = wServClient.doNewIHttpClient();
      }
      String wRequest = aContext.newUrl();
      logInfo("Get File via HTTP :"+wRequest);
      // Appends the current time in milliseconds as the query string, giving a new URL each call,
      // such as .../file.xsd?<millis>, so earlier responses are not reused.
      IHttpResponse wResponse = pHttpClient.get(wRequest+"?"+System.currentTimeMillis());
      String wBuffer = wResponse.getText();
      int wStatus = wResponse.getStatusCode();
      // Needs both a body and status 200; any other status, for example 404, returns null.
      if(wBuffer != null && wStatus == 200) {
        logInfo("Get File OK.");
        // The timestamp is the time of the fetch, and the identifier is a new CRsrcIdentifierLocal
        // with nothing set.
        Calendar wCal = Calendar.getInstance();
        IRsrcIdentifierLocal wId = new CRsrcIdentifierLocal();
        CRsrcEntity wEntity = new CRsrcEntity(wCal,wId);
        wEntity.setContent(wBuffer);
        return wEntity;
      }else{
        logInfo("Get File NOTOK.");
        return null;
    }
    } catch(Exception e) {
      // Any exception, including one raised while creating the client, is traced and returned as
      // null, the same result as a non-200 reply.
      getX3Context().getTracer().trace(this, "can't get XSD file ",e);
      return null;
    }
  }

  @Override
  public HashMap<String,IRsrcEntity> getListEntity(){
    return null;
  }
}
