/*
 * Resolves a resource for a context by trying the memory cache, then the local disk cache, then
 * the remote cache. A remote string result is saved to the local cache, and its URL and file path
 * are registered with the file updater. Memory and local lookups happen only when the context is
 * not forceRemote and the install property all.host.resource.manager.forceremote is readable and
 * not "on". One shared instance is built by getRsrcCache, and its constructor starts an HTTP
 * updater. Lookups by id check the local cache before the memory cache.
 */
package com.zenvonor.x3.bundle.internal.resources.manager.cache;

import com.ixvodex.util.CXSortListFiles;
import com.ixvodex.x3web.installparams.CInstallParams;
import com.zenvonor.x3.bundle.internal.resources.manager.context.CRsrcContextMem;
import com.zenvonor.x3.bundle.internal.resources.manager.listener.FileSrcDst;
import com.zenvonor.x3.bundle.internal.resources.manager.listener.FileSrcDstHttp;
import com.zenvonor.x3.bundle.internal.resources.manager.listener.FileUpdater;
import com.zenvonor.x3.bundle.internal.resources.manager.listener.FileUpdaterHttp;
import com.zenvonor.x3.bundle.resources.manager.cache.IRsrcCache;
import com.zenvonor.x3.bundle.resources.manager.cache.IRsrcContext;
import com.zenvonor.x3.bundle.resources.manager.cache.IRsrcEntity;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Deals with all kind of caches: local, memory and remote ones.
 */
public class CRsrcCache extends CResourceManagerCacheAbs implements IRsrcCache {

  /**
   * Created lazily on the first getRsrcCache call and returned to every later caller.
   */
  private static IRsrcCache sCache = null;
  /**
   * Assigned in the constructor; getDump reads its URL-to-file map and adds a pair after each
   * remote fetch that succeeds.
   */
  private FileUpdater fileUpdater;

  public static IRsrcCache getRsrcCache() {
    if (sCache == null) {
      sCache = new CRsrcCache();
    }
    return sCache;
  }

  /**
   * Two separate local caches are used: this one receives files saved from remote fetches, while
   * pLocalFSCache is rebuilt from a scan of sourceDir.
   */
  private final CResourceManagerLocalCache pLocalCache = CResourceManagerLocalCache.getCache();
  private final CResourceManagerLocalCache pLocalFSCache = CResourceManagerLocalCache.getFileSystemCache();
  private final CResourceManagerMemCache pMemCache = CResourceManagerMemCache.getCache();
  private final CResourceManagerRemoteCache pRemoteCache = CResourceManagerRemoteCache.getCache();;

  /**
   * Package-private, so code outside this package gets the instance through getRsrcCache.
   */
  CRsrcCache() {
    try {
      fileUpdater = new FileUpdaterHttp();
      fileUpdater.start();
    } catch (Exception e) {
      e.printStackTrace();
    }
  
  }

  @Override
  public void addRsrcToMem(String aKey, Object anObject) {
    pMemCache.addFiles(aKey, anObject);

  }

  @Override
  public IRsrcEntity getDump(IRsrcContext aContext) {
    // Stays "on" when the install parameters cannot be read, which skips the memory and local
    // tiers. A value of "off" enables both tiers, while "ON" skips them because equalsIgnoreCase
    // is used.
    String aRsrcMan = "on";
    try {
      CInstallParams param = CInstallParams.getInstallParams(null);
      aRsrcMan = param.getProperty("all.host.resource.manager.forceremote");
    } catch (Exception e) {
    }
    IRsrcEntity wEntity = null;
    // Forces the updater to refresh the pair registered for this URL before any cache is read.
    FileSrcDst item = fileUpdater.getListOfFile().get(aContext.newUrl());
    fileUpdater.forceUpdate(item);
    if (!aContext.isForceRemote()) {
      if (aRsrcMan != null && !aRsrcMan.equalsIgnoreCase("on")) {
        wEntity = pMemCache.getDump(aContext);

        File wFile = aContext.newFile();

        // if the file on disk is more recent than the memory entry,
        // the entry is dropped so that it gets reloaded
        if (wFile != null) {
          // Example: memory entry stamped 1000 ms and file modified at 2000 ms, so the entry is
          // cleaned and the lookup falls through to the local cache.
          Long stamp = wFile.lastModified();
          if (wEntity != null && wEntity.getTimeStamp() != null && wEntity.getTimeStamp().getTimeInMillis() < stamp) {
            pMemCache.cleanCache(aContext.newUrl());
            wEntity = null;
          }
        }

      }
      if (wEntity == null) { // Second try in local cache (if necessary)

        if (aRsrcMan != null && !aRsrcMan.equalsIgnoreCase("on")) {
          wEntity = pLocalCache.getDump(aContext);
        }
      }
    }
    // A CRsrcContextMem never reaches the remote cache; it gets null when neither earlier tier has
    // the entry.
    if ((wEntity == null) && !(aContext instanceof CRsrcContextMem)) { // Last try in remote cache (if necessary)
      wEntity = pRemoteCache.getDump(aContext);

      String err = null;
      if (wEntity != null) {
        // Success requires status 200 and String content. Only then is the content saved locally
        // and the URL registered with the updater.
        if (wEntity.getStatus() == 200) { // 200 = status OK
          Object content = wEntity.getContent();
          if (content != null && content instanceof String) {
            pLocalCache.saveFile(aContext, (String) wEntity.getContent());
            FileSrcDst wfileCouple = new FileSrcDstHttp();
            wfileCouple.setRemoteLocation(aContext.newUrl());
            wfileCouple.setLocalLocation(aContext.newFile().getAbsolutePath());
            fileUpdater.getListOfFile().put(aContext.newUrl(), wfileCouple);
          } else {
            err = "Content is null or not a string";
          }
        } else {
          err = "Bad http status (200 expected)";
        }
      } else {
        err = "Null entity";
      }

      // Every failed remote lookup throws; the message shows status 0 and "None" when no entity
      // came back.
      if (err != null)
        throw new RuntimeException("Error Cache (Remote) Err=[" + err + "]\n" //
            + "httpStatus[" + (wEntity != null ? wEntity.getStatus() : 0) + "]\n" //
            + "mess=[" + (wEntity == null ? "None" : wEntity.getError()) + "]\n" //
            + "Url=[" + aContext.newUrl() + "]");
    }

    return wEntity;
  }

  @Override
  public List<IRsrcEntity> getEntities() {
    return null;
  }

  @Override
  public IRsrcEntity getEntity(String aId) {
    // The local entry wins when both caches hold the same id.
    IRsrcEntity wEntity = pLocalCache.getListEntity().get(aId);
    if (wEntity == null) {
      wEntity = pMemCache.getListEntity().get(aId);
    }
    return wEntity;
  }

  @Override
  public LinkedHashMap<String, IRsrcEntity> getListEntity() {
    return null;
  }

  @Override
  public LinkedHashMap<String, IRsrcEntity> getLocalEntities() {
    // The filesystem cache is rescanned on every call, so the map reflects the disk at call time.
    getSourcesLocalFiles();
    LinkedHashMap<String, IRsrcEntity> wListNAme = pLocalFSCache.getListEntity();
    return wListNAme;
  }

  @Override
  public HashMap<String, IRsrcEntity> getMemEntities() {
    HashMap<String, IRsrcEntity> wListName = pMemCache.getListEntity();
    return wListName;
  }

  private void getSourcesLocalFiles() {
    try {
      // Reset first so files deleted from disk drop out. Paths containing ".svn" are skipped, and
      // any failure is rethrown as a RuntimeException.
      pLocalFSCache.resetCache();
      CXSortListFiles wList = sourceDir.scanAll();
      for (File wFile : wList) {
        if (!wFile.getAbsolutePath().contains(".svn")) {
          pLocalFSCache.addFiles(null, wFile);
        }
      }
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public void removeLocalEntity(String aRsrcId) {
    // Removes the id from both local caches, the scanned one and the one filled by remote fetches.
    pLocalFSCache.removeFiles(aRsrcId);
    pLocalCache.removeFiles(aRsrcId);
  }

  @Override
  public void removeMemEntity(String aRsrcId) {
    pMemCache.removeFiles(aRsrcId);
  }

}
