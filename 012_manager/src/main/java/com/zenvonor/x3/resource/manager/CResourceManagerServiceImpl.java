/*
 * Loads the list of solutions from adxsetx3world.xml under the install tool path into a map keyed
 * by solution id. It then answers solution and folder lookups from that map, and drives pool
 * creation and pool-definition updates through the comm service. initService should run first: it
 * sets the static tracer that initX3Pools and updateOnePoolDefs write to, and it fills the map.
 * Each constructor call stores its instance in the static sRsrc, so the static updateX3Pools acts
 * on the most recently built service. Structure requests first find a folder, then read its DOM
 * through a CResourceRequestStructure.
 */
package com.zenvonor.x3.resource.manager;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CXFileText;
import com.ixvodex.util.xml.CDomFacilities;
import com.ixvodex.util.xml.CLDomDocument;
import com.ixvodex.util.xml.CLDomParser;
import com.zenvonor.x3.resource.manager.cache.CResourceManagerCacheAbs;
import com.zenvonor.x3.resource.manager.cache.CResourceManagerLocalCache;
import com.zenvonor.x3.resource.manager.cache.CRsrcCache;
import com.zenvonor.x3.resource.manager.request.CResourceManagerRequestPool;
import com.zenvonor.x3.resource.manager.request.CResourceRequestStructure;
import com.zenvonor.x3.resource.manager.tester.CTesterRsrc;
import com.zenvonor.x3.shared.bundles.CServiceBase;
import com.zenvonor.x3.shared.bundles.annotation.X3Context;
import com.zenvonor.x3.shared.bundles.context.ICommContext;
import com.zenvonor.x3.shared.bundles.pool.IX3Folder;
import com.zenvonor.x3.shared.bundles.pool.IX3Solution;
import com.zenvonor.x3.shared.bundles.pool.IX3World;
import com.zenvonor.x3.shared.bundles.rsrc.context.IResourceManagerCacheLocal;
import com.zenvonor.x3.shared.bundles.rsrc.context.IRsrcCache;
import com.zenvonor.x3.shared.bundles.services.IServiceCommX3;
import com.zenvonor.x3.shared.bundles.services.IServiceResourceManager;
import com.zenvonor.x3.shared.bundles.x3world.CFolder;
import com.zenvonor.x3.shared.bundles.x3world.CSolution;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CResourceManagerServiceImpl extends CServiceBase implements IServiceResourceManager {
  /**
   * Service to set and get the x3 pool
   */
  private static IServiceCommX3 pCommX3Service;
  /**
   * Static field set in initService; initX3Pools and updateOnePoolDefs trace through it, so they
   * need initService to have run first.
   */
  private static ITracer        pTracer;
  /**
   * Overwritten by every constructor call, so it always refers to the latest instance, including
   * instances of subclasses.
   */
  public static CResourceManagerServiceImpl sRsrc;

  /**
   * Needs a service to have been constructed, because it calls through sRsrc.
   */
  public static void updateX3Pools(String aSolutionName) throws Exception {
    sRsrc.updateOnePoolDefs(aSolutionName);
  }

  /**
   * Set to the local cache singleton in the constructor, so it is the same object that
   * getLocalCache returns.
   */
  CResourceManagerCacheAbs pCache = null;

  /**
   * Show X3 solutions that have been loaded
   */
  private boolean          pIsSolutionLoaded = false;

  /**
   * Manager of DOM parser
   */
  CLDomParser              pLDomParser = null;

  /**
   * List of the X3 solutions loaded
   */
  private final Map<String,IX3Solution> pListSolution;

  /**
   * Constructor
   */
  protected CResourceManagerServiceImpl() {
    super("");
    sRsrc = this;
    // Keyed by each solution element's id attribute; see initX3Solutions.
    pListSolution = new HashMap();
    pCache = CResourceManagerLocalCache.getCache();
  }

  /*
   * (non-Javadoc)
   * @see com.zenvonor.x3.shared.bundles.CServiceBase#endService()
   */
  public void endService() throws Exception {
  }

  /* (non-Javadoc)
   * @see com.zenvonor.x3.shared.bundles.CServiceBase#initService()
   */
  public void initService() throws Exception {
    pTracer = getX3Context().getTracer();

    initX3Solutions();

    CTesterRsrc.getCTesterRsrc();
    
  }

  /* (non-Javadoc)
   * @see com.zenvonor.x3.shared.bundles.CServiceBase#getId()
   */
  public String getId() {
    return null;
  }

  /**
   * Returns the Dom of the XSD structure description
   * @param aXSDName
   * @param aSolution
   * @param aFolder
   * @param forced
   * @return Document containing the XML Dom
   */
  public Document getStructureDescription(String aXSDName,String aSolution,String aFolder,boolean forced) {
    CFolder folder = null;
    // The folder is found through the context's resource manager service rather than this map. An
    // unknown solution or folder gives a null Document and writes no trace.
    folder = (CFolder) getX3Context().getResourceManagerService().getX3Folder(aSolution,aFolder);
    if(folder != null) {
      getX3Context().getTracer().trace(this, "getStructureDescription. ("+aXSDName+")");
      CResourceRequestStructure wRequest = new CResourceRequestStructure(folder,aXSDName);
      return wRequest.getDom();
    } else {
      return null;
    }
  }

  /**
   * Returns the Dom of the XML file
   * @param aSubPathFileName
   * @param extension
   * @return Document containing the XML Dom
   */
  public Document getDom(String aSubPathFileName,String extension,String aSolution,String aFolder,boolean forced) {
    // Treats the sub-path as the XSD name and passes the solution and folder through to
    // getStructureDescription.
    return getStructureDescription(aSubPathFileName,aSolution,aFolder,forced);
  }

  /**
   * @return IServiceCommX3
   */
  private IServiceCommX3 getCommX3Service() {
    // Fetched from the context on first use, then kept in a static field that every instance
    // shares.
    if(pCommX3Service == null) {
      pCommX3Service = getX3Context().getCommX3Service();
    }
    return pCommX3Service;
  }

  @X3Context
  public ICommContext getX3Context() {
    return null;
  } 

  /* (non-Javadoc)
   * @see com.zenvonor.x3.shared.bundles.services.IServiceResourceManager#getX3Folder(java.lang.String, java.lang.String)
   */
  @Override
  public IX3Folder getX3Folder(String aSolName, String aFolName) {
    boolean find = false;
    IX3Folder wFolder = null;
    // The map key must match exactly, and the solution's own name must also equal aSolName
    // ignoring case. Folder names match ignoring case, and the loop stops at the first hit. The
    // method returns null when the solution is unknown, is not a CSolution, or has no matching
    // folder.
    IX3World item = (IX3World) pListSolution.get(aSolName);
    if(item != null && item instanceof CSolution && aSolName.equalsIgnoreCase(((CSolution)item).getName())){
      CSolution wSol = (CSolution) item;
      for(int i =0;i<wSol.getFolders().size() && !find;i++){
        IX3Folder itemF = wSol.getFolders().get(i);
        if(itemF.getFolderName().equalsIgnoreCase(aFolName)){
          wFolder = itemF;
          find = true;
        }
      }
    }
    return wFolder;
  }

  /**
   * Return the folders of all solutions.
   * @return
   */
  public List<IX3Folder> getX3Folders() {
    // Appends the folders of every CSolution in HashMap iteration order, so the order of solutions
    // is unspecified. Values of any other type are skipped, and folders with the same name from
    // different solutions are all kept.
    List<IX3Folder> wList = new ArrayList<IX3Folder>();
    Iterator<IX3Solution> iters=pListSolution.values().iterator();
    while(iters.hasNext()){
      Object item = iters.next();
      if(item instanceof CSolution){
      	wList.addAll(((CSolution)item).getFolders());
      }      
    }
    return wList;
  }

  /**
   * Return all occurrences of Folder "folder" in any solution.
   * @param folder
   * @return
   */
  public List<IX3Folder> getX3Folders(String folder){
    // Gives at most one entry per matching folder in each solution, compared ignoring case. A null
    // or unmatched name gives an empty list.
    List<IX3Folder> wList = new ArrayList<IX3Folder>();
    Iterator<IX3Solution> iters=pListSolution.values().iterator();
    while(iters.hasNext()){
      Object item = iters.next();
      if(item instanceof CSolution){
        Iterator<IX3Folder> itersF=((CSolution)item).getFolders().iterator();
        while(itersF.hasNext()){
          IX3Folder itemF = itersF.next();
          if(itemF.getFolderName().equalsIgnoreCase(folder))
          wList.add(itemF);
        }
      }      
    }
    return wList;
  }
  
  /**
   * Return all occurrences of Folders belonging to solution.
   * @param aSolution
   * @return
   */
  public List<IX3Folder> getX3FoldersBySolution(String aSolution){
    List<IX3Folder> wList = new ArrayList<IX3Folder>();
    // Uses an exact, case-sensitive key lookup; an unknown solution gives an empty list rather
    // than null.
    IX3Solution x3Solution = getX3Solution(aSolution);
    if(x3Solution instanceof CSolution){
      wList.addAll(((CSolution)x3Solution).getFolders());
    }
  return wList;
}
  /**
   * Returns the X3 solution of the given name
   * @param aName
   * @return IX3Solution
   */
  public IX3Solution getX3Solution(String aName) {
    // Returns null for an unknown name, and keys are case-sensitive.
    return pListSolution.get(aName);
  }

  /**
   * Returns the list of the X3 solutions
   * @return Map<String, IX3Solution>
   */
  public Map<String, IX3Solution> getX3Solutions() {
    // While the map is empty, every call rereads adxsetx3world.xml, until at least one solution is
    // found.
    if(pListSolution.size()==0){
      initX3Solutions();
    }
    return pListSolution;
  }

  /**
   * Returns true if X3 solutions have been loaded
   * @return boolean
   */
  public boolean hasLoadedX3World() {
    // Set to true only when initX3Solutions finds at least one solution; nothing here sets it back
    // to false.
    return pIsSolutionLoaded;
  }

  /**
   * Initializes Pools
   */
  public void initX3Pools() {
    for(IX3Solution wSolution : getX3Solutions().values()) {
      // The file name is derived from the solution name; for example, solution SEED gives
      // adxpoolconfig_SEED.xml, which getDom(true) then reads.
      String wXmlFileName =  "adxpoolconfig_" + wSolution.getName() + ".xml";
      pTracer.trace(this, "getX3Pools. ("+wXmlFileName+")");
      CResourceManagerRequestPool wRequest = new CResourceManagerRequestPool(wSolution,wXmlFileName);
      try {
        CLDomDocument wDom = wRequest.getDom(true);
        if(wDom != null) {
          getCommX3Service().createNewPool(wSolution.getName());
        }
        getCommX3Service().createNewPool(wSolution.getName());
      } catch(Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Initializes X3 solutions
   */
  public Map<String, IX3Solution> initX3Solutions() {
    // Each call creates a new parser and stores it in the field.
    pLDomParser = new CLDomParser(getX3Context().getTracer());
    String wX3WorldPath = getX3Context().getServiceConfig().getInstallToolPath();
    // Together these lines build <installToolPath>/TOOLS/ADXADMIN/CONFIG/adxsetx3world.xml using
    // the platform separator.
    wX3WorldPath += File.separatorChar + "TOOLS" + File.separatorChar;
    wX3WorldPath += "ADXADMIN" + File.separatorChar;
    wX3WorldPath += "CONFIG" + File.separatorChar + "adxsetx3world.xml";
    CXFileText wFiletxt = new CXFileText(wX3WorldPath);
    // If the file is missing, the map is left as it was.
    if(wFiletxt != null && wFiletxt.exists()) {
      try {
        Document wDom = CDomFacilities.getDocument(wFiletxt.readAll());
        // Every solution element anywhere in the document is read, at any depth.
        NodeList wElt = wDom.getElementsByTagName("solution");
        Node wItem;
        for(int i = 0; i < wElt.getLength(); i++) {
          wItem = wElt.item(i);
          if(wItem instanceof Element) {
            String aName = ((Element) wItem).getAttribute("id");
            // The map is never cleared, so a repeated id or a reload replaces the earlier entry
            // with the same id.
            pListSolution.put(aName,(new CSolution(null)).fromXml((Element) wItem));
          }
        }
      } catch(Exception e) {
        // If a read or parse error occurs, the solutions added before it stay in the map, and the
        // flag below still reflects them.
        e.printStackTrace();
      }
    }
    if(pListSolution.size() != 0) {
      pIsSolutionLoaded = true;
      log("ResourceManager services - Solutions Initialized");
    } else {
      log("ResourceManager services - No Solution Initialized");
    }
    return pListSolution;
  }
  /**
   * Updates the solutions in map order and returns the last result, or null when there are none.
   * The first exception stops the remaining updates.
   */
  public String updateAllPoolsDefs() throws Exception{
    String wResult = null;
    for(IX3Solution wSolution : getX3Solutions().values()) {
      wResult = updateOnePoolDefs(wSolution.getName());
    }
    return wResult;
  }
  /**
   * Finds the solution through sRsrc, reads adxpoolconfig_<name>.xml with getDom(false), and
   * passes the DOM to updatePoolEntries. A null DOM skips the update, yet the method still returns
   * the success text.
   */
  public String updateOnePoolDefs(String aSolutionName) throws Exception{
    log("Update pools description for "+aSolutionName+" solution.");
    IX3Solution wSolution = sRsrc.getX3Solution(aSolutionName);
    String wXmlFileName =  "adxpoolconfig_" + aSolutionName + ".xml";
    pTracer.trace(sRsrc, "getX3Pools. ("+wXmlFileName+")");
    CResourceManagerRequestPool wRequest = new CResourceManagerRequestPool(wSolution,wXmlFileName);
    CLDomDocument wDom = wRequest.getDom(false);
    if(wDom != null) {
      getCommX3Service().updatePoolEntries(aSolutionName, wDom);
    }
    log("Update succeeded.");
    return "Update succeeded.";
  }

  public void AddCacheEntity(String akey,Object aEntity){
  }

  public Object getCacheEntity(String aKey){
    return null;
  }

  /**
   * Same singleton as the one held in pCache.
   */
  public IResourceManagerCacheLocal getLocalCache(){
    return CResourceManagerLocalCache.getCache();
  }

  @Override
  public IRsrcCache getCache(){
    return CRsrcCache.getRsrcCache();
  }


}
