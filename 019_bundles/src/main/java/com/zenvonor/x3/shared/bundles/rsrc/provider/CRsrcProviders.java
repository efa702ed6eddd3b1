/*
 * Resource provider built on CXRsrcProvider whose constructor passes the read and connect timeouts
 * in milliseconds, the base directory and the default charset straight to the parent. Its
 * overrides answer with fixed values: it is not local, no path is reported as existing, and no
 * address is given.
 */
package com.zenvonor.x3.shared.bundles.rsrc.provider;

import com.ixvodex.util.rsrc.CXRsrcProvider;
import com.ixvodex.util.rsrc.CXRsrcUriDir;
import com.ixvodex.util.rsrc.CXRsrcUriPath;

import java.nio.charset.Charset;
import java.util.List;

public class CRsrcProviders extends CXRsrcProvider{

	List<CXRsrcProvider> pListProviders ;
	
	/**
	 * Constructeur avec timeout
	 * @param aReadTimeOutMs
	 * @param aConnectTimeOutMs
	 * @param aDir
	 * @param aDefCharset
	 */
	public CRsrcProviders(int aReadTimeOutMs, int aConnectTimeOutMs, CXRsrcUriDir aDir, Charset aDefCharset) {
		super(aReadTimeOutMs, aConnectTimeOutMs, aDir, aDefCharset);
		
		
	}

	@Override
	public CXRsrcProvider clone() {
		return null;
	}

	public boolean isLocal() {
		return false;
	}

	protected boolean existsFulPath(CXRsrcUriPath aPath) {
		return false;
	}

	public String urlGetAddress() {
		return null;
	}

}
