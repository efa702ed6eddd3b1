/*
 * Resource cache contract: entities keyed by string, the source directory as path and directory,
 * and entity lookup per context.
 */
package com.zenvonor.x3.shared.bundles.rsrc.context;

import com.ixvodex.util.CXFileDir;

import java.util.HashMap;

public interface IResourceManagerCache {
	
	public HashMap<String, IRsrcEntity> getListEntity();
	
	public String getSourceDirPath();
	public CXFileDir getSourceDir();
	
	public IRsrcEntity getDump(IRsrcContext context);
}
