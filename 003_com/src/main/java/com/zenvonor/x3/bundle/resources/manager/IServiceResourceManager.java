/*
 * Contract for fetching resource documents for a solution and folder, by resource name or by full
 * path, with a locale and a flag forcing a remote fetch. It also exposes the general cache and the
 * local cache. The constants are strings for default user, password and maximum unused time
 * settings, a file name, two XML tag names and a directory name.
 */
package com.zenvonor.x3.bundle.resources.manager;

import com.zenvonor.x3.bundle.resources.manager.cache.IResourceManagerCacheLocal;
import com.zenvonor.x3.bundle.resources.manager.cache.IRsrcCache;

import org.w3c.dom.Document;

public interface IServiceResourceManager {
	static public final String DEFAULTUSERADX         = "runtime.bundle.sdata.default.user";
	static public final String DEFAULTPASSADX         = "runtime.bundle.sdata.default.password";
	static public final String MAX_UNUSE_TIME         = "runtime.bundle_commx3.cbridgepool.entry.max.unuse.time";
	static public final String FILE_X3WOLRLD_NAME = "adxsetx3world.xml";
	static public final String TAG_SOLUTION   = "solution";
	static public final String TAG_ENTRIES    = "entries";
	static public final String TOOLS_DIR_NAME = "TOOLS";
    public Document getDom(String aSolution, String aFolderName, String aRsrcName, String aLocale ,boolean aForceRemote) ;
    public Document getFullPathDom(String aSolution, String aFolderName, String aPath, boolean aForceRemote, String aLocale) ;
    /**
     * This overload takes explicit credentials and puts aLocale before aForceRemote, the reverse
     * of the other overload.
     */
    public Document getFullPathDom(String aSolution, String aFolderName, String aPath, String aLocale , String aUser , String aPass, boolean aForceRemote ) ;

	public IRsrcCache getCache() ;

	public  IResourceManagerCacheLocal getLocalCache();
}
