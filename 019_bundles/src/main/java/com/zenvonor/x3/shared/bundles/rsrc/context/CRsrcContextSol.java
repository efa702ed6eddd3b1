package com.zenvonor.x3.shared.bundles.rsrc.context;

import com.zenvonor.x3.shared.bundles.annotation.X3Context;
import com.zenvonor.x3.shared.bundles.context.IMainContext;
import com.zenvonor.x3.shared.bundles.pool.IX3Solution;
import com.zenvonor.x3.shared.bundles.x3world.CSolution;

import java.io.File;

/**
 * Resource context tied to a solution; files live under the pools description directory, and URLs
 * point under URL_SUBPATH.
 */
public abstract class CRsrcContextSol extends CRsrcContext {
	// Constantes
	private static final String URL_SUBPATH = "X3_ROOT/GEN/";
	
	
	private IX3Solution pSolution;

	@Override
	@X3Context
	public IMainContext getX3Context(){
		return null;
	}
	
	
	/**
	 * Constructeur de la classe.
	 * 
	 * @param aSolution Solution
	 */
	public CRsrcContextSol(IX3Solution aSolution,String aFileName, boolean forceRemote){
		super(aFileName, forceRemote);
		pSolution = aSolution;
	}

	/**
	 * Création et retour du répertoire des descriptions de pools à  partir du context.
	 * 
	 * @return Répertoire de base
	 */
	@Override
	public String getBaseDir(){
		// Unlike the folder context, the result depends only on the service config, not on the
		// solution.
		return getX3Context().getServiceConfig().getPoolsDescrDir().getAbsolutePath() + File.separatorChar;
	}

	/**
	 * Retourne la solution
	 * 
	 * @return Solution
	 */
	public IX3Solution getSolution(){
		return pSolution;
	}


	@Override
	public String getBaseUrl(){
		
		String request = "http://";
		if (getSolution().getListServerX3Pub() != null && getSolution().getListServerX3Pub().size() != 0) {
			CSolution.CServerX3Pub wServer = (CSolution.CServerX3Pub) getSolution().getListServerX3Pub().get(0);
			request += wServer.getServerAddr();
			request += ":" + wServer.getPort();
			request += "/" + wServer.getPX3PubAlias();
			// URL_SUBPATH already ends with "/", so no trailing slash is appended afterwards.
			request += "/" + URL_SUBPATH;
		}
		
		return request ;
		
	}

	/**
	 * Mise à  jour d'une solution
	 * 
	 * @param aSolution Solution
	 * 
	 */
	public void setSolution(IX3Solution aSolution){
		pSolution = aSolution;
	}
}
