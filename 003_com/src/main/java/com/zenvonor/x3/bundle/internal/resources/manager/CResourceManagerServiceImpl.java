/*
 * Loads the X3 solutions described in the adxsetx3world.xml file under the install tools path into
 * a map keyed by each solution's id, and answers lookups of solutions, folders and server hosts
 * from that map. One instance is created lazily through getServiceResourcesManager; its
 * constructor loads the map, and getX3Solutions reloads it while it is still empty. getDom and
 * getJSON first resolve a solution and folder, then pass the relative path to a
 * CResourceManagerRequestDom. getFullPathDom skips the folder lookup and uses a
 * CResourceManagerRequestFileFullPath. Cache access is handed to the CRsrcCache and
 * CResourceManagerLocalCache singletons.
 */
package com.zenvonor.x3.bundle.internal.resources.manager;

import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CXFileText;
import com.ixvodex.util.xml.CDomFacilities;
import com.ixvodex.util.xml.CLDomParser;
import com.ixvodex.x3web.installparams.CInstallParams;
import com.zenvonor.x3.bundle.internal.httpclient.CHttpClientGlobal;
import com.zenvonor.x3.bundle.internal.resources.manager.cache.CResourceManagerCacheAbs;
import com.zenvonor.x3.bundle.internal.resources.manager.cache.CResourceManagerLocalCache;
import com.zenvonor.x3.bundle.internal.resources.manager.cache.CRsrcCache;
import com.zenvonor.x3.bundle.internal.resources.manager.x3world.CFolder;
import com.zenvonor.x3.bundle.internal.resources.manager.x3world.CSolution;
import com.zenvonor.x3.bundle.resources.manager.IServerHost;
import com.zenvonor.x3.bundle.resources.manager.IServiceResourceManager;
import com.zenvonor.x3.bundle.resources.manager.IX3Folder;
import com.zenvonor.x3.bundle.resources.manager.IX3Solution;
import com.zenvonor.x3.bundle.resources.manager.IX3World;
import com.zenvonor.x3.bundle.resources.manager.cache.IResourceManagerCacheLocal;
import com.zenvonor.x3.bundle.resources.manager.cache.IRsrcCache;
import com.zenvonor.x3.bundle.resources.manager.cache.IRsrcEntity;
import com.zenvonor.x3.bundle.resources.manager.request.CResourceManagerRequestDom;
import com.zenvonor.x3.bundle.resources.manager.request.CResourceManagerRequestFileFullPath;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Gère le fichier de configuration des solution X3, et permet de gerer acceder à ressources XML des folders des solutions X3.
 */
public class CResourceManagerServiceImpl implements IServiceResourceManager {

    /**
     * Shared HTTP client, created on the first call to getHttpClient and reused after that by
     * every caller, including the remote cache.
     */
    private static CHttpClientGlobal sServiceHttpClient;
    /**
     * The single service instance; null until getServiceResourcesManager first runs.
     */
    private static CResourceManagerServiceImpl sServiceResourcesManager;

    /**
     * Initialise client HTTP.
     * @return client HTTP
     */
    public static CHttpClientGlobal getHttpClient() {
        // Reads the tracer of sServiceResourcesManager, so getServiceResourcesManager must have
        // run before the first call here.
        if (sServiceHttpClient == null) {
            sServiceHttpClient = new CHttpClientGlobal(sServiceResourcesManager.pTracer);
        }
        return sServiceHttpClient;
    }


    /**
     * initialise le services si necessaire, puis retourne le service.
     * @param aTracer trace
     * @return service manager.
     */
    public static IServiceResourceManager getServiceResourcesManager(final ITracer aTracer) {
        // Only the first caller's tracer is kept; later calls return the existing instance and
        // ignore aTracer.
        if (sServiceResourcesManager == null) {
            sServiceResourcesManager = new CResourceManagerServiceImpl(aTracer);
        }
        return sServiceResourcesManager;
    }

    CResourceManagerCacheAbs pCache = null;
    /**
     * Set to true once a load reads at least one solution; nothing in this class sets it back to
     * false.
     */
    private boolean pIsSolutionLoaded = false;
    /**
     * Solutions keyed by the id attribute of their solution element as read from the file;
     * getX3Solution tries the exact key, then its upper-case form.
     */
    private Map<String, IX3Solution> pListSolution = new HashMap<String, IX3Solution>();

    /**
     * No-op tracer until the constructor replaces it with the one it is given.
     */
    protected ITracer pTracer = CTracerNull.getInstance();

    /**
     * Gestion du DOM en Memoire.
     */
    CLDomParser pLDomParser;

    /**
     * Constructeur.
     * @param aTracer document de trace.
     */
    private CResourceManagerServiceImpl(final ITracer aTracer) {
        this.pTracer = aTracer;
        this.pCache = CResourceManagerLocalCache.getCache();
        // Runs during construction, so the solution map is loaded before the singleton is
        // published; if loading fails pListSolution stays empty.
        initX3Solutions();
    }


    /**
     * Stores the object in the memory part of the CRsrcCache under akey.
     */
    public void addCacheEntity(final String akey, final Object aEntity) {
        getCache().addRsrcToMem(akey, aEntity);
    }



    @Override
    public IRsrcCache getCache() {
        // Returns the CRsrcCache singleton, not the local cache held in pCache.
        return CRsrcCache.getRsrcCache();
    }

    public Object getCacheEntity(final String aKey) {
        // Returns the content of the entity stored under aKey, or null when there is none.
        if (getCache().getEntity(aKey) != null) {
            final IRsrcEntity wEntity = getCache().getEntity(aKey);
            return wEntity.getContent();
        }
        return null;
    }

    @Override
    public Document getDom(final String aSubPathFileName, final String extension, final String aSolution,
        final String aFolder, final boolean forced) {
        CFolder wFolder = null;

        // getX3Folder matches solution and folder names ignoring case and yields null when either
        // is missing; in that case no request is made and null is returned.
        wFolder = (CFolder) getX3Folder(aSolution, aFolder);

        if (wFolder != null) {
            this.pTracer.trace(this, "getDom. (" + aSubPathFileName + ")");
            final CResourceManagerRequestDom wRequest =
                new CResourceManagerRequestDom(wFolder, aSubPathFileName, extension);
           return wRequest.getDom();
        }

        return null;
    }

    public Document getDomStructure(final String aSubPathFileName, final String extension, final String aSolution,
        final String aFolder, final boolean forced) {

       // Resolves inside the folder's GEN/ALL/WEBS tree; for example "menu" becomes
       // "GEN/ALL/WEBS/menu", which then goes through getDom.
       return this.getDom("GEN/ALL/WEBS/" + aSubPathFileName, extension, aSolution,
               aFolder, forced);

    }




    @Override
    public Document getFullPathDom(final String fullpath, final String extension, final String httpUrl,
        final boolean forced, final String localFolder) {
        // Addresses the file by full path and HTTP URL, without looking up any solution or folder.
        final CResourceManagerRequestFileFullPath wRequest
            = new CResourceManagerRequestFileFullPath(httpUrl, fullpath, extension, localFolder, forced);

        return wRequest.getDom();
    }




    @Override
    public Document getFullPathDom(final String fullpath, final String extension, final String serverhost,
        final String alias, final String port, final String solution, final boolean forced) {
        // Builds the request from server host, alias, port and solution name instead of a single
        // URL.
        final CResourceManagerRequestFileFullPath wRequest =
            new CResourceManagerRequestFileFullPath(serverhost, alias, port, fullpath, extension, solution);

        return wRequest.getDom();
    }

    public Object getJSON(final String aSubPathFileName, final String extension,
        final String aSolution, final String aFolder, final boolean forced) {
        CFolder wFolder = null;


        // Same folder lookup as getDom; the request then returns the content as JSON instead of a
        // DOM.
        wFolder = (CFolder) getX3Folder(aSolution, aFolder);

        if (wFolder != null) {
            this.pTracer.trace(this, "getJSon. (" + aSubPathFileName + ")");
            final CResourceManagerRequestDom wRequest = new CResourceManagerRequestDom(wFolder, aSubPathFileName, extension);

            return wRequest.getJSon();
        }

        return null;
    }

    public List<IServerHost> getListServerHost() {
        final List<IServerHost> listServHost = new ArrayList<>();
        // Goes through getX3Solutions, so an empty map triggers a reload first; the hosts of all
        // solutions are concatenated and duplicates are kept.
        for (IX3Solution item:getX3Solutions().values()) {
            listServHost.addAll(item.getListServerHost());
        }
        return listServHost;
    }


    @Override
    public IResourceManagerCacheLocal getLocalCache() {
        // Returns the same local cache singleton that the constructor stores in pCache.
        return CResourceManagerLocalCache.getCache();
    }



    public IX3Folder getX3Folder(final String aSolName, final String aFolName) {
        boolean find = false;
        IX3Folder wFolder = null;

        // Lookup tries the exact name, then its upper-case form; for example "sol1" finds an entry
        // stored under "SOL1".
        final IX3World item = getX3Solution(aSolName);
        // The solution found must also carry a name equal to aSolName ignoring case; otherwise
        // null is returned.
        if ((item != null) && (item instanceof CSolution)
            && (aSolName.equalsIgnoreCase(((CSolution) item).getName()))) {
            final CSolution wSol = (CSolution) item;

            // Stops at the first folder whose name matches ignoring case, so with duplicate names
            // the earliest one in the folder list wins.
            for (int i = 0; (i < wSol.getFolders().size()) && !find; i++) {
                final IX3Folder item2 = wSol.getFolders().get(i);
                if (item2.getFolderName().equalsIgnoreCase(aFolName)) {
                    wFolder = item2;
                    find = true;
                }
            }
        }

        return wFolder;
    }



    public List<IX3Folder> getX3Folders() {
        final ArrayList<IX3Folder> wList = new ArrayList<>();
        // Reads pListSolution directly, without reloading, so this is empty if loading never
        // read a solution.
        for (IX3World item:pListSolution.values()) {
            if (item instanceof CSolution) {
                wList.addAll(((CSolution) item).getFolders());
            }
        }
        return wList;
    }



    public List<IX3Folder> getX3Folders(final String folder) {
        final ArrayList<IX3Folder> wList = new ArrayList<>();
        // Collects every folder with this name, ignoring case, across all solutions; the same name
        // in two solutions gives two entries.
        for (IX3World item:pListSolution.values()) {
            if (item instanceof CSolution) {
                for (IX3Folder itemF:((CSolution) item).getFolders()) {
                    if (itemF.getFolderName().equalsIgnoreCase(folder)) {
                        wList.add(itemF);
                    }
                }
            }
        }
        return wList;
    }


    public List<IX3Folder> getX3FoldersBySolution(final String aSolution) {
        final ArrayList<IX3Folder> wList = new ArrayList<>();
        // Returns an empty list when the solution is unknown.
        final IX3World wSolution = this.getX3Solution(aSolution);
        if (wSolution instanceof CSolution) {
            wList.addAll((((CSolution) wSolution).getFolders()));
        }
        return wList;
    }



    public IX3Solution getX3Solution(final String aName) {
        // Only two keys are tried, the name as given and its upper-case form; a mixed-case key
        // such as "Sol1" is found only by that exact spelling.
        IX3Solution sol = pListSolution.get(aName);
        if (sol == null) {
            sol = pListSolution.get(aName.toUpperCase());
        }
        return sol;
    }


    public List<IX3Solution> getX3SolutionFromFolder(final String folder) {
        final ArrayList<IX3Solution> wList = new ArrayList<>();
        for (IX3Solution item:pListSolution.values()) {
            if (item instanceof CSolution) {
                boolean add = false;
                // The loop stops after the first matching folder, so each solution is added at
                // most once.
                for (int i = 0; (i < ((CSolution) item).getFolders().size()) && !add; i++) {
                    final IX3Folder itemF = ((CSolution) item).getFolders().get(i);
                    if (itemF.getFolderName().equalsIgnoreCase(folder)) {
                        wList.add(item);
                        add = true;
                    }
                }
            }
        }
        return wList;
    }


    public IX3Solution getX3SolutionFromServer(final String aName, final int port) {
        IX3Solution wList = null;
        for (IX3Solution item:pListSolution.values()) {
            // When several solutions serve the same host and port, the last one visited wins, and
            // HashMap iteration order is unspecified.
            if ((item instanceof CSolution) && (item.findServerHost(aName, port) != null)) {
                wList = item;
            }
        }
        return wList;
    }







    public Map<String, IX3Solution> getX3Solutions() {
        // A reload that still finds nothing leaves the map empty,
        // so each later call re-reads the configuration file.
        if (this.pListSolution.size() == 0) {
            initX3Solutions();
        }
        return this.pListSolution;
    }


    public boolean hasLoadedX3World() {
           return pIsSolutionLoaded;
    }



    public Map<String, IX3Solution> initX3Solutions() {
        // A new parser is created on every load.
        this.pLDomParser = new CLDomParser(this.pTracer);

        String wX3WorldPath = null;
        CXFileText wFiletxt = null;


        try {
            final CInstallParams params = CInstallParams.getInstallParams(null);
            // With an install tools path of /x3 and '/' as separator, this gives
            // /x3/TOOLS/ADXADMIN/CONFIG/adxsetx3world.xml.
            wX3WorldPath = params.getProperty("all.host.installtoolspath")
                + File.separatorChar
                + "TOOLS" + File.separatorChar + "ADXADMIN" + File.separatorChar + "CONFIG"
                + File.separatorChar + "adxsetx3world.xml";

            wFiletxt = new CXFileText(wX3WorldPath);
            // If that file is absent, a second candidate is tried, built by appending the same
            // TOOLS/ADXADMIN/CONFIG/adxsetx3world.xml tail to the first path.
            if ((wFiletxt == null) || (!wFiletxt.exists())) {
                wX3WorldPath = wX3WorldPath + File.separatorChar + "TOOLS" + File.separatorChar;
                wX3WorldPath = wX3WorldPath + "ADXADMIN" + File.separatorChar;
                wX3WorldPath = wX3WorldPath + "CONFIG" + File.separatorChar + "adxsetx3world.xml";
                wFiletxt = new CXFileText(wX3WorldPath);
            }
            if ((wFiletxt != null) && wFiletxt.exists()) {
                try {
                    @SuppressWarnings("deprecation")
                    final Document wDom = CDomFacilities.getDocument(wFiletxt.readAll());
                    // Every solution element in the document is read, at any depth.
                    final NodeList wElt = wDom.getElementsByTagName("solution");
                    for (int i = 0; i < wElt.getLength(); i++) {
                        final Node wItem = wElt.item(i);
                        if (wItem instanceof Element) {
                            // The id attribute becomes the map key, so a repeated id replaces the
                            // earlier solution.
                            final String aName = ((Element) wItem).getAttribute("id");
                            log("initialize Solution - id=" + aName);
                            final IX3Solution sol = new CSolution()
                                .fromXml((Element) wItem);
                            if (sol != null) {
                                // The map is created with the service, so a
                                // missing or empty file leaves it empty.
                                if (this.pListSolution == null) {
                                    this.pListSolution = new HashMap<String, IX3Solution>();
                                }
                                // Entries are added to the existing map without clearing it, so a
                                // reload keeps solutions that are no longer in the file.
                                this.pListSolution.put(aName, sol);
                            }
                        }
                    }
                } catch (final Exception e) {
                    // A parse failure ends the loop; solutions already put stay in the map.
                    e.printStackTrace();
                }

            }
            if ((pListSolution == null) || (pListSolution.size() == 0)) {
                log("ResourceManager services - No Solution Initialized");
            } else {
                pIsSolutionLoaded = true;
               log("ResourceManager services - Solutions Initialized");
            }
            // Returns an empty map when no solution was read.
            return this.pListSolution;
        } catch (final Exception e1) {
            e1.printStackTrace();
        }

        // Reached only when reading the install parameters or building the path throws.
        return null;
    }


    public Boolean isFolderLinked(final String aSolutionName, final String aFolderName) {
        for (IX3Folder folder : this.getX3FoldersBySolution(aSolutionName)) {
            // Compares folder names case-sensitively, unlike getX3Folder.
            if (folder.getFolderName().equals(aFolderName)) {
                return true;
            }
        }
        return false;
    }





    private void log(final String aText) {
    }

}
