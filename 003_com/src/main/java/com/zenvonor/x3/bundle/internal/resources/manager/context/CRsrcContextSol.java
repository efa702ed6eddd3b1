package com.zenvonor.x3.bundle.internal.resources.manager.context;

import com.zenvonor.x3.bundle.internal.resources.manager.x3world.CSolution;
import com.zenvonor.x3.bundle.resources.manager.IX3Solution;

import java.io.File;

/**
 * Base class for cache dealer. Knows the base dir from base url. Is able to
 * construct url and filename. Base context with solution .
 * <ul>
 * <li>Within a folder belonging to a solution</li>
 * <li>A name of target file [pFileName]</li>
 * <li>An extension
 * </ul>
 */
public abstract class CRsrcContextSol extends CRsrcContext {
	private static final String URL_SUBPATH = "X3_ROOT/GEN/";
	/** The solution where to look */
	private IX3Solution pSolution;

	/**
	 * Constructor.
	 * 
	 * @param aSolution
	 *            Solution where to look
	 * @param aFileName
	 *            name of target file
	 */
	public CRsrcContextSol(IX3Solution aSolution, String aFileName, boolean forceRemote) {
		super(aFileName, forceRemote);
		pSolution = aSolution;
	}

	/**
	 * getBaseDir. Given by the solution where search.
	 * 
	 * @return
	 */
	@Override
	public String getBaseDir() {
		try {
			// A solution-level base dir that ends at SOURCE/, with no solution or folder segment.
			return params.getProperty("all.host.installdatapath") + File.separatorChar + "SOURCE" + File.separatorChar;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * getBaseUrl. Given by the solution where search.
	 * 
	 * @return
	 */
	@Override
	public String getBaseUrl() {
		String request = "http://";
		if (getSolution().getListServerX3Pub() == null || getSolution().getListServerX3Pub().size() == 0)
			return request;
		CSolution.CServerX3Pub wServer = (CSolution.CServerX3Pub) getSolution().getListServerX3Pub().get(0);
		request += wServer.getServerAddr();
		request += ":" + wServer.getPort();
		String wAlias = wServer.getPX3PubAlias();
		request += (wAlias != null && !wAlias.startsWith("/") ? "/" : "") + wAlias;
		request += "/" + URL_SUBPATH;
		return request;
	}

	/**
	 * getSolution.
	 * 
	 * @return
	 */
	public IX3Solution getSolution() {
		return pSolution;
	}

	/**
	 * setSolution.
	 * 
	 * @param aSolution
	 */
	public void setSolution(IX3Solution aSolution) {
		pSolution = aSolution;
	}

}
