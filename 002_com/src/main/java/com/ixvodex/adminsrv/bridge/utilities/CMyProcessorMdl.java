/*
 * Runs the inherited MDL processing for the check command without stopping at parameters that
 * cannot be added as unprocessed. Each failure of the parent addUnprocessed is counted and
 * printed, and checkProcessMdls resets the count, runs processMdls and prints the result and the
 * total.
 */
package com.ixvodex.adminsrv.bridge.utilities;

import com.ixvodex.adminsrv.commons.CAdminContext;
import com.ixvodex.adminsrv.commons.CAdminProcessorMdl;
import com.ixvodex.adminsrv.js.main.CAdminManagerConfig;
import com.ixvodex.util.CXFileDir;

/****************************************************************************/
class CMyProcessorMdl extends 
/****************************************************************************/
	CAdminProcessorMdl{

	/**
	 * Counted per checkProcessMdls call; reset at its start.
	 */
	private int pNbUnprocessed = 0;
//////////////////////////////////////////////////////////////////////////////
	public CMyProcessorMdl( final CAdminContext   aEnv) throws Exception{
		// The configuration comes from the context's CAdminManagerConfig, read with
		// getConfig(false).
		super(aEnv, ((CAdminManagerConfig)aEnv.getListOfManager().getManager(CAdminManagerConfig.class))
																	.getConfig(false)
																	);
	}
//////////////////////////////////////////////////////////////////////////////
	@Override
	protected void addUnprocessed( final String   aParam,
	                               final String   aSourceName) throws Exception{
		try{
			super.addUnprocessed(aParam, aSourceName);
		}catch(Exception e){
			pNbUnprocessed ++;
			// With three failures the output is "(1) =>…", "(2) =>…", "(3) =>…", and later "Nb
			// unprocessed params=3".
			System.out.println("(" + pNbUnprocessed + ") =>" + e.getMessage());
		}
	}
//////////////////////////////////////////////////////////////////////////////
	@Override
	public boolean checkProcessMdls( final CXFileDir   aDir) throws Exception{
		pNbUnprocessed = 0;
		// Delegates to the parent processMdls, so addUnprocessed failures during this call land in
		// the override above.
		boolean wResult = super.processMdls(aDir);
		System.out.println("Result=" + wResult);
		System.out.println("Nb unprocessed params=" + pNbUnprocessed);
		return wResult;
	}
//////////////////////////////////////////////////////////////////////////////
}
