package com.zenvonor.x3.bundle.internal.resources.manager.context;

import com.ixvodex.util.CXFileDir;
import com.ixvodex.util.CXFileUtf8;

import java.io.File;

/**
 * Class for cache dealer. Knows the base dir from base url. Is able to
 * construct url and filename. It describes a file using a given url, or a given
 * server, port and alias for location, and then get file as:
 * <ul>
 * <li>installdatapath/SOURCE/solution/fileName</li>
 * <li>http://server:port/alias/fileName</li>
 * </ul>
 */
public class CCacheContextFullPath extends CRsrcContext {

	/**
	 * Either url is set, or server, port and alias are, depending on which constructor was used;
	 * getBaseUrl picks the form by checking whether url is null.
	 */
	private String alias 	= null;
	private String port 	= null;
	private String server 	= null;
	private String solution = null;
	private String url = null;

	/**
	 * Constructor.
	 * 
	 * @param aFullFileName
	 *            name of target file
	 */
	
	public CCacheContextFullPath(String aFullFileName, boolean forceRemote,String urlServer, String solution) {
		super(aFullFileName, forceRemote);
		this.url = urlServer;
		this.solution=solution;
	}
	public CCacheContextFullPath(String aFullFileName, boolean forceRemote,String server,String port, String alias, String solution) {
		super(aFullFileName,forceRemote);
		this.alias = alias;
		this.port = port;
		this.server = server;
		this.solution=solution;
	}

	@Override
	public String getBaseDir() {
		// Unlike the other contexts, the base dir here already ends with the file name, for
		// example installdatapath/SOURCE/sol/dir/a.xml.
		return params.getProperty("all.host.installdatapath")+File.separatorChar+"SOURCE"+File.separatorChar+solution+File.separatorChar + getFileName();
	}
	
	public String getBaseDirWithoutFilaName(){
		return params.getProperty("all.host.installdatapath")+File.separatorChar+"SOURCE"+File.separatorChar+solution;
	}

	@Override
	public String getBaseUrl() {
		if(url!=null){
			// Backslashes in the file name become "/" so that Windows-style relative paths form a
			// valid URL.
			return url + "/" +getFileName().replaceAll("\\\\", "/");
		}else{
			return "http://" + server + ":" + port + "/" + alias + "/" + getFileName().replaceAll("\\\\", "/");
		}
	}

	@Override
	public CXFileUtf8 newFile() {
		// Cuts at the last "/" or platform separator, whichever comes later.
		String onlydir = getBaseDir().substring(0,Math.max(getBaseDir().lastIndexOf("/"), getBaseDir().lastIndexOf(File.separatorChar)));
		CXFileDir wDir = new CXFileDir(onlydir);
		wDir.mkdirs();
		return new CXFileUtf8(getBaseDir());
	}

	@Override
	public String newUrl() {
		// No random suffix is added, so the key stays stable across calls.
		return getBaseUrl();
	}

}
