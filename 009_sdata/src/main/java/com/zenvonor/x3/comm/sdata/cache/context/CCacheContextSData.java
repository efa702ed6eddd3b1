/*
 * Resolves where an SData resource context is cached locally. newFile creates the base directory
 * plus "sdata/x3/" if it is missing and returns a UTF-8 file named after the context with an
 * ".xml" suffix. newUrl supplies no remote address.
 */
package com.zenvonor.x3.comm.sdata.cache.context;

import com.ixvodex.util.CXFileDir;
import com.ixvodex.util.CXFileUtf8;
import com.zenvonor.x3.shared.bundles.pool.IX3Folder;
import com.zenvonor.x3.shared.bundles.rsrc.context.CRsrcContextFolder;

public class CCacheContextSData extends CRsrcContextFolder{
	private static String	DIR_SDATA			= "sdata/x3/";

	public CCacheContextSData (IX3Folder aFolder , String aFileName , boolean forceRemote) {
		super (aFolder, aFileName, forceRemote);
	}

	public String getSDataDir (){
		return DIR_SDATA;
	}
	
	public String getExtension (){
		return ".xml";
	}
	
	public CXFileUtf8 newFile (){
		CXFileDir wDir = new CXFileDir(getBaseDir() + getSDataDir());
		if(!wDir.exists()){
			wDir.mkdirs();
		}
		wDir = null;
		// For a context file name "orders", the path is the base directory followed by
		// "sdata/x3/orders.xml".
		return new CXFileUtf8(getBaseDir() + getSDataDir() + getFileName() + getExtension());
	}
	
	public String newUrl (){
		return null;
	}
}
