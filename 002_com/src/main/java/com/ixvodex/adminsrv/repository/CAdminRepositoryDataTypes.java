/*
 * Wraps a data types XML file, parsed into a DOM when constructed, and gives callers that DOM plus
 * a count of its labels.
 */
package com.ixvodex.adminsrv.repository;

import com.ixvodex.adminsrv.commons.CAdminLib;
import com.ixvodex.util.CXDomUtils;

import java.io.File;

import org.w3c.dom.NodeList;

public class CAdminRepositoryDataTypes extends CAdminLib
{
    private CXDomUtils pXDom = null;
    File pFile = null;
    
    public CAdminRepositoryDataTypes( File aFile) throws Exception
    {
	    pXDom = new CXDomUtils( aFile);
	    pFile = aFile;
    }
    
    public CXDomUtils getDom()
    {
    	return( pXDom);
    }
    
    public int getNbLibs()
    {
    	// Counts "fra" elements at any depth, so an element lacking one adds nothing.
    	NodeList wList = pXDom.getDom().getElementsByTagName( "fra");
	    return( wList.getLength());
    }
}
