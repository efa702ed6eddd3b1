package com.zenvonor.x3.shared.bundles.services;

import com.zenvonor.x3.comm.protocol.object.descr.IDescriptionRetreiver;
import com.zenvonor.x3.shared.bundles.pool.IX3Folder;
import com.zenvonor.x3.shared.bundles.pool.IX3Solution;
import com.zenvonor.x3.shared.bundles.rsrc.context.IResourceManagerCacheLocal;
import com.zenvonor.x3.shared.bundles.rsrc.context.IRsrcCache;

import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;

/**
 * Service giving access to the X3 solutions and folders, their structure descriptions and the
 * resource caches.
 */
public interface IServiceResourceManager extends IDescriptionRetreiver {

	public static final String TOOLS_DIR_NAME = "TOOLS";
	/** The delay after which an unused cbridge is killed */
	public static final String MAX_UNUSE_TIME = "runtime.bundle_commx3.cbridgepool.entry.max.unuse.time";
	/**
	 * Name of the XML file describing the X3 world; TAG_SOLUTION and TAG_ENTRIES are element names
	 * read from it.
	 */
	public static final String FILE_X3WOLRLD_NAME = "adxsetx3world.xml";
	public static final String TAG_SOLUTION = "solution";
	public static final String TAG_ENTRIES = "entries";
	/** Default user sdata */
	public static final String DEFAULTUSERADX = "runtime.bundle.sdata.default.user";
	/** Default password sdata */
	public static final String DEFAULTPASSADX = "runtime.bundle.sdata.default.password";
	public void initX3Pools();
	public IX3Solution getX3Solution(String selectSol);
	public IX3Folder getX3Folder(String aSolName, String aFolName);
	public List<IX3Folder> getX3Folders();
	public List<IX3Folder> getX3Folders(String folder);
	public Map<String, IX3Solution> getX3Solutions();
	public List<IX3Folder> getX3FoldersBySolution(String solution);
	/**
	 * Returns the structure description aXSDName as a DOM document for the given solution and folder.
	 */
	public Document getStructureDescription(String aXSDName
			, String aSolution, String aFolder, boolean forced);

	public IRsrcCache getCache();

	/** Return the Local cache */
	public IResourceManagerCacheLocal getLocalCache();

	/**
	 * True once the X3 world definition has been loaded; the pool lookups depend on it.
	 */
	public boolean hasLoadedX3World();

	public String updateAllPoolsDefs() throws Exception;

	/**
	 * Reloads the pool definitions of the solution whose name is given.
	 */
	public String updateOnePoolDefs(String aSolutionName) throws Exception;

	public void AddCacheEntity(String akey, Object aEntity);

	public Object getCacheEntity(String aKey);
}
