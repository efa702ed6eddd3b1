/*
 * Base for classes that write the configuration to an XML file and delete parameters from it. It
 * only fetches the shared repository from the file context and leaves writing and deleting to
 * subclasses.
 */
package com.ixvodex.adminsrv.commons;

import com.ixvodex.adminsrv.repository.CAdminRepository;
import com.ixvodex.util.CXFileText;

public abstract class CAdminAbstractConfigXmlFileIO extends CAdminObject {
	protected static final String  SEP_KEYVALUE = "=" ;  //$NON-NLS-1$

	protected CAdminAbstractFileContext 	pAdminFileContext ;
	protected CAdminRepository				pReposit ;
	
	public CAdminAbstractConfigXmlFileIO(CAdminContext aContext) throws Exception {
		super(aContext);

		pAdminFileContext = aContext.getFileContext() ;
		pReposit = pAdminFileContext.getRepository() ;
		CAdminError.assertNotNull(pReposit);
	}

	public abstract void writeParamsToFile(final CXFileText aFile, final CAdminConfig aParams) throws Exception ;

	public abstract void deleteParamsInFile(final CXFileText aFile) throws Exception ;
}
