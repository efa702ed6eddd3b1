/*
 * Servlet base that keeps a DOM helper and sets its root element name when the servlet is built;
 * it adds no request handling of its own.
 */
package com.zenvonor.x3.main.servlet;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CResources;
import com.ixvodex.util.CXDomUtils;
import com.zenvonor.x3.shared.bundles.CServletBase;

public class CServletXmlbase extends CServletBase {
	private static final long serialVersionUID = -1541528899757151669L;
	
	/**
	 * The helper is created with the field and configured in the constructor.
	 */
	private CXDomUtils pDomUtils = new CXDomUtils();

	//***************************************************************************
	// CServletXmlBase
	//***************************************************************************
	CServletXmlbase(ITracer aTracer, CResources aResources, String aRootNodeName) throws Exception{
		super( aTracer, aResources);
		pDomUtils.setRootElmt(aRootNodeName);
	}
}
