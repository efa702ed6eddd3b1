package com.zenvonor.x3.resource.manager.cache;

import com.ixvodex.util.CXFileText;
import com.ixvodex.util.CXFileUtf8;
import com.zenvonor.x3.shared.bundles.rsrc.context.IResourceManagerCacheLocal;
import com.zenvonor.x3.shared.bundles.rsrc.context.IRsrcContext;
import com.zenvonor.x3.shared.bundles.rsrc.context.IRsrcEntity;
import com.zenvonor.x3.shared.bundles.rsrc.context.IRsrcIdentifierLocal;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * All files and folder are stored in pListCacheFiles.
 */
public class CResourceManagerLocalCache extends CResourceManagerCacheAbs implements IResourceManagerCacheLocal{

  public static CResourceManagerLocalCache sResourceManagerCache = null;

  /**
   * Lazy singleton without synchronization; resetCache drops it so the next call builds a fresh
   * one.
   */
  public static CResourceManagerLocalCache getCache(){
    if(sResourceManagerCache == null){
      sResourceManagerCache = new CResourceManagerLocalCache();
    }
    return sResourceManagerCache;
  }

  /**
   * List of the files found in source directory
   */
  private final LinkedHashMap<String,IRsrcEntity> pListCacheFiles;

  private int pNumNode = 0;

  /**
   * Constructor.
   */
  private CResourceManagerLocalCache(){
    pListCacheFiles= new LinkedHashMap();
  }

  /**
   * Returns a copy of the file designated by the context.
   * @param aContext
   * @return
   */
  @Override
  public IRsrcEntity getDump(IRsrcContext aContext){
    CXFileText wFile = null;
    // The cast requires the context to create a CXFileText.
    wFile= (CXFileText) aContext.newFile();
    if (wFile != null){
      try{
          String wBUffer = wFile.readAll();
          Calendar wCal = Calendar.getInstance();
          wCal.setTimeInMillis(wFile.lastModified());
          IRsrcIdentifierLocal wId= new CRsrcIdentifierLocal();
          // The identifier is left empty; only the timestamp and content are set.
          CRsrcEntity wEntity = new CRsrcEntity(wCal,wId);
          wEntity.setContent(wBUffer);
          return wEntity;
      }catch (Exception e){
        // Any read failure yields null; the file is still closed in the finally block.
        return null;
      }finally {
        wFile.close();
      }
    }else{
      return null;
    }
  }

  public void saveFile(IRsrcContext aContext,String aBuffer){
    CXFileUtf8 wFile=null;
    wFile= aContext.newFile();
    if (wFile != null){
      try {
        wFile.openWrite();
        wFile.write(aBuffer);
        // The source directory test is a substring match on absolute paths, not a strict parent
        // check.
        if (wFile.getAbsolutePath().contains(getX3Context().getServiceConfig().getSourceDir().getAbsolutePath())){
          addFiles(wFile);//Add the file when it lies under the source directory
        }
      } catch (Exception e) {
        getX3Context().getTracer().trace(this, "can't save local cache File",e);
      }
      // Closed after both success and failure; an exception from close itself is not caught.
      wFile.close();
    }
  }

  /**
   * Make files and folder entries in a CRsrcEntity and store them in pListCacheFiles.
   * @param aFile
   */
  public void addFiles(File aFile){
    CRsrcIdentifierLocal wIdentifier = new CRsrcIdentifierLocal();
    wIdentifier.setName(aFile.getName());
    wIdentifier.setFullPath(aFile.getAbsolutePath());
    Calendar wCal = Calendar.getInstance();
    wCal.setTime(new Date(aFile.lastModified()));
    wIdentifier.setTimeStamp(wCal.getTime());
    if (aFile.isDirectory()){
      wIdentifier.setIsDirectory(true);
    }else{
      wIdentifier.setIsDirectory(false);
    }
    CRsrcEntity wEntity= new CRsrcEntity(wCal,wIdentifier);
    // Keys are "Node_" plus a counter, e.g. Node_0, Node_1; the same file added twice gets two
    // entries.
    pListCacheFiles.put("Node_"+pNumNode,wEntity);
    pNumNode+=1;
  }

  @Override
  public LinkedHashMap<String,IRsrcEntity> getListEntity(){
    return pListCacheFiles;
  }

  /**
   * Walk the cached entries.
   * The entry whose key equals aRsrcId is removed and its file or directory deleted.
   * @param aRsrcId
   */

  public void removeFiles(String aRsrcId) {
    try{
      Iterator<Map.Entry<String,IRsrcEntity>> iterator = pListCacheFiles.entrySet().iterator();
      while (iterator.hasNext()) {
        Map.Entry<String,IRsrcEntity> wCurrentEntry = iterator.next();
        String wRsrcKey = wCurrentEntry.getKey();
        CXFileUtf8 wFile = new CXFileUtf8(((CRsrcEntity)wCurrentEntry.getValue()).getId().getFullPath());
        // Exact match: "Node_1" matches only Node_1, not Node_10, Node_11 and so on.
        if (wRsrcKey.equals(aRsrcId)){
          iterator.remove();
          if (wFile.isDirectory()){
            deleteDirectory(wFile);
          }else{
            wFile.delete();
          }
        }
      }
    }catch(Exception e){
      e.printStackTrace();
    }
  }

  /**
   * Remove files and directories contained in path, then path itself.
   * @param path directory whose contents are removed.
   * @return true if path is correctly removed.
   */
  private boolean deleteDirectory(File path) {
    if( path.exists() ) {
      // listFiles returns null for a path that is not a readable directory, which would make the
      // loop throw.
      File[] files = path.listFiles();
      for(int i=0; i<files.length; i++) {
        if(files[i].isDirectory()) {
          deleteDirectory(files[i]);
        }else {
          files[i].delete();
        }
      }
    }
    // The directory itself can only be deleted once it is empty, so a child that failed to delete
    // makes this return false.
    return( path.delete() );
  }

  public static void resetCache(){
    sResourceManagerCache = null;
  }
}
