/*
 * Holds display and login defaults for one pool entry set: alias, state, entry count, folder,
 * solution, description, configuration, and default user, password and language. It can also build
 * a map of such holders for every alias of a pool. doListPool gets the communication service
 * through getCommX3Service, which caches it in pCommX3. It asks that service for each alias's
 * attributes and entry definition, then passes them to the eleven-argument constructor.
 */
package com.zenvonor.x3.shared.bundles.pool;

import com.ixvodex.x3.comm.client.ixvodex.pool.CPoolEntries;
import com.ixvodex.x3.comm.client.ixvodex.pool.CPoolEntriesDef;
import com.zenvonor.x3.shared.bundles.EPoolEntriesState;
import com.zenvonor.x3.shared.bundles.annotation.X3Context;
import com.zenvonor.x3.shared.bundles.context.ICommContext;
import com.zenvonor.x3.shared.bundles.services.IServiceCommX3;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CPoolEntriesInfo {

	/**
	 * Enum form of the state; pState holds its string form, and both constructors set the two from
	 * the same value.
	 */
	private EPoolEntriesState pStateE;
	private String pPoolId;
	private String pAlias;
	private String pState;
	private int pNbEntries;
	private String pFolderName;
	private String pSolutionName;
	private String pDesrc;
	private String pConfig;
	IServiceCommX3 pCommX3;
	private String userdefault;
	private String passdefault;
	private String langdefault;

	public CPoolEntriesInfo() {

	}

	/**
	 * Argument order here is user, lang, pass, unlike the other constructor's user, pass, lang.
	 * pPoolId stays unset and a null pass becomes an empty string. aDescr must be non-null because
	 * replaceAll is called on it.
	 */
	public CPoolEntriesInfo(String user, String lang, String pass, String aAlias, EPoolEntriesState aState, int aNbEntries,
			String aFolder, String aSolution, String aDescr, String aConfig) {
		this.pAlias = aAlias;
		this.pState = aState.toString();
		this.pStateE = aState;
		this.pNbEntries = aNbEntries;
		this.pFolderName = aFolder;
		this.pSolutionName = aSolution;
		//TODO traiter separateur autre que ";"
		this.pDesrc = aDescr.replaceAll(";", "<br>");
		this.pConfig = aConfig;
		userdefault = user;
		if (pass != null) {
			passdefault = pass;
		} else
			passdefault = "";
		langdefault = lang;
	}

	/**
	 * Used by doListPool; unlike the other constructor it stores aPoolId and keeps pass exactly as
	 * given, null included.
	 */
	public CPoolEntriesInfo(String user, String pass, String lang, String aPoolId, String aAlias, EPoolEntriesState aState,
			int aNbEntries, String aFolder, String aSolution, String aDescr, String aConfig) {
		this.pAlias = aAlias;
		this.pState = aState.toString();
		this.pNbEntries = aNbEntries;
		this.pStateE = aState;
		this.pFolderName = aFolder;
		this.pSolutionName = aSolution;
		//TODO traiter separateur autre que ";"
		this.pDesrc = aDescr.replaceAll(";", "<br>");
		this.pConfig = aConfig;
		this.pPoolId = aPoolId;
		userdefault = user;
		passdefault = pass;
		langdefault = lang;
	}

	@X3Context
	public ICommContext getX3Context() {
		return null;
	}

	public String getAlias() {
		return pAlias;
	}

	/**
	 * Fetches the service through retrieveCommX3 on first use and returns the cached instance
	 * afterwards.
	 */
	public IServiceCommX3 getCommX3Service() {
		if (pCommX3 == null) {
			pCommX3 = retrieveCommX3();
		}
		return pCommX3;
	}

	public String getConfig() {
		return pConfig;
	}

	public String getDescr() {
		return pDesrc;
	}

	public String getFolderName() {
		return pFolderName;
	}

	public String getLangdefault() {
		return langdefault;
	}

	/**
	 * Builds a new map on each call; this holder's own fields are neither read nor changed.
	 */
	public Map<String, CPoolEntriesInfo> getListPool(String aPoolId) {
		return doListPool(aPoolId);
	}

	public int getNbEntries() {
		return pNbEntries;
	}

	public String getPassdefault() {
		return passdefault;
	}

	public String getPoolId() {
		return pPoolId;
	}

	public String getSolutionName() {
		return pSolutionName;
	}

	public EPoolEntriesState getState() {
		return pStateE;
	}

	public String getStateStr() {
		return pState;
	}

	public String getUserdefault() {
		return userdefault;
	}

	private IServiceCommX3 retrieveCommX3() {
		return getX3Context().getCommX3Service();
	}

	public void setAlias(String alias) {
		pAlias = alias;
	}

	public void setFolderName(String folderName) {
		pFolderName = folderName;
	}

	public void setLangdefault(String langdefault) {
		this.langdefault = langdefault;
	}

	public void setNbEntries(int nbEntries) {
		pNbEntries = nbEntries;
	}

	public void setPassdefault(String passdefault) {
		this.passdefault = passdefault;
	}

	public void setPoolId(String pPoolId) {
		this.pPoolId = pPoolId;
	}

	public void setSolutionName(String solutionName) {
		pSolutionName = solutionName;
	}

	/**
	 * Changes only the enum field, so getStateStr keeps returning the earlier string.
	 */
	public void setState(EPoolEntriesState pStateE) {
		this.pStateE = pStateE;
	}

	/**
	 * Changes only the string form, so getState keeps returning the earlier enum.
	 */
	public void setState(String state) {
		pState = state;
	}
	public void setUserdefault(String userdefault) {
		this.userdefault = userdefault;
	}

	/**
	 * Returns an empty map when the service gives no alias list. For each alias, every value comes
	 * from a separate service call, and the entry definition supplies userid, password and
	 * language. The map is keyed by alias, so a repeated alias keeps only its last holder.
	 */
	private Map<String, CPoolEntriesInfo> doListPool(String aPoolId) {
		List<String> wPoolAlias = getCommX3Service().getPoolEntriesIds(aPoolId);
		String wFolderName = null;
		String wSolution = null;
		int wnbEntries = 0;
		EPoolEntriesState wState = null;
		String wDescr = null;
		String user = null;
		String pass = null;
		String lang = null;

		Map<String, CPoolEntriesInfo> pEntriesInfoList = new HashMap<>();
		if (wPoolAlias != null)
			for (String item : wPoolAlias) {
				wFolderName = getCommX3Service().getPoolFolder(aPoolId, item);
				// Keeps only the text after the first "@", so "a@B" becomes "B"; a name without
				// "@" is kept whole.
				if (wFolderName != null && wFolderName.contains("@")) {
					wFolderName = wFolderName.substring(wFolderName.indexOf("@") + 1);
				}
				wSolution = getCommX3Service().getPoolSolution(aPoolId, item);
				wnbEntries = getCommX3Service().getPoolNbEntries(aPoolId, item);
				wState = getCommX3Service().getPoolEntriesState(aPoolId, item);
				wDescr = getCommX3Service().getPoolEntriesInfo(aPoolId, item);
				IPool aPool = getCommX3Service().getPool(aPoolId);
				CPoolEntries entries = aPool.getPoolEntries(item);

				CPoolEntriesDef def = entries.getEntriesDef();
				user = def.getOneDefValue("userid");
				pass = def.getOneDefValue("password");
				lang = def.getOneDefValue("language");

				// Argument order matches the user, pass, lang constructor; the configuration is
				// always the fixed literal shown.
				pEntriesInfoList.put(item, new CPoolEntriesInfo(user, pass, lang, aPoolId, item, wState, wnbEntries, wFolderName,
						wSolution, wDescr, "configuration TODO"));
			}
		return pEntriesInfoList;
	}

}
