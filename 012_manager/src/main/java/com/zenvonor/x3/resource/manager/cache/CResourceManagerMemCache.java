package com.zenvonor.x3.resource.manager.cache;

import com.zenvonor.x3.shared.bundles.rsrc.context.IRsrcContext;
import com.zenvonor.x3.shared.bundles.rsrc.context.IRsrcEntity;

import java.util.Calendar;
import java.util.HashMap;

public class CResourceManagerMemCache extends CResourceManagerCacheAbs {

  /**
   * Lazy singleton without synchronization, holding entries only in process memory.
   */
  private static CResourceManagerMemCache sCache;

  public static CResourceManagerMemCache getCache() {
    if(sCache == null) {
      sCache = new CResourceManagerMemCache();
    }
    return sCache;
  }

  /**
   * Entities held in memory, keyed by URL
   */
  private final HashMap<String,IRsrcEntity> pListCacheFiles = new HashMap();


  public void cleanCache(String key){
    if (pListCacheFiles.containsKey(key)){
      pListCacheFiles.remove(key);
    }
  }

  @Override
  public IRsrcEntity getDump(IRsrcContext aContext){
    // The lookup key is the context URL, which is the same key addFiles stores under.
    String wUrl = aContext.newUrl();
    return pListCacheFiles.get(wUrl);
  }


  /**
   * Wrap an object in a CRsrcEntity and store it in pListCacheFiles under aUrl.
   * @param aUrl
   * @param aFile
   */
  public void addFiles(String aUrl,Object aFile){
    CRsrcIdentitierMem wIdentifier = new CRsrcIdentitierMem();
    wIdentifier.setName(aUrl);
    wIdentifier.setExtension("Object");
    wIdentifier.setFullPath("In Memory");
    CRsrcEntity wEntity= new CRsrcEntity(Calendar.getInstance(),wIdentifier);
    wEntity.setContent(aFile);
    // An existing URL is overwritten, and its timestamp becomes the current time.
    pListCacheFiles.put(aUrl,wEntity);
  }

  public void cleanCache(){
    pListCacheFiles.clear();
  }

  @Override
  public HashMap<String,IRsrcEntity> getListEntity(){
    return pListCacheFiles;
  }

  /**
   * Remove the entry stored under aRsrcId.
   * @param aRsrcId
   */

  public void removeFiles(String aRsrcId) {
    pListCacheFiles.remove(aRsrcId);
  }
}
