/*
 * Declares the operations of a pool of entry sets addressed by alias. These cover reading entry
 * sets and counts, and running a request against an alias with a user, password and language. They
 * also cover sending remote actions and administrative commands that return their result as a
 * string. CPoolEntriesInfo uses getPoolEntries to read each alias's entry definition.
 */
package com.zenvonor.x3.shared.bundles.pool;

import com.ixvodex.util.xml.CLDomDocument;
import com.ixvodex.x3.comm.client.ixvodex.pool.CIxvodexPoolReply;
import com.ixvodex.x3.comm.client.ixvodex.pool.CPoolEntries;
import com.ixvodex.x3.comm.client.ixvodex.pool.CPoolRequestSpgm;
import com.ixvodex.x3.comm.client.ixvodex.pool.ICallRemoteInfos;
import com.ixvodex.x3.comm.util.CCommException;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public interface IPool {

	String[] getEntriesAliases();

	public CPoolEntries getPoolEntries(String aEntriesAlias);

	public int getNbEntries();
	public void dispose();
		
	

	/**
	 * The first four execRequest forms differ only in how the request is given: a DOM document, an
	 * element, a complete subprogram id, or that id with a parameter list.
	 */
	public CIxvodexPoolReply execRequest(String aAlias, String aUser,
			String aPass, String aLang,
			Document aDocument) throws Exception;

	
	
	public CIxvodexPoolReply execRequest(String aAlias, String aUser,
			String aPass, String aLang,
			Element aElement) throws Exception;

	public CIxvodexPoolReply execRequest(String aAlias, String aUser,
			String aPass, String aLang,
			String aCompleteSpgmId) throws Exception;
	
	public CIxvodexPoolReply execRequest(String aAlias, String aUser,
			String aPass, String aLang,
			String aCompleteSpgmId, List<Object> aParam) throws Exception;

	/**
	 * These four repeat the forms above with a leading context type.
	 */
	public CIxvodexPoolReply execRequest(CPoolRequestSpgm.ETypeCtx aCtx,
			String aAlias, String aUser, String aPass,
			String aLang, Document aDocument) throws Exception;

	public CIxvodexPoolReply execRequest(CPoolRequestSpgm.ETypeCtx aCtx,
			String aAlias, String aUser, String aPass,
			String aLang, Element aElement) throws Exception;

	public CIxvodexPoolReply execRequest(CPoolRequestSpgm.ETypeCtx aCtx,
			String aAlias, String aUser, String aPass,
			String aLang, String aCompleteSpgmId) throws Exception;

	public CIxvodexPoolReply execRequest(CPoolRequestSpgm.ETypeCtx aCtx,
			String aAlias, String aUser, String aPass,
			String aLang, String aCompleteSpgmId, List<Object> aParam)
			throws Exception;

	/**
	 * Sends an action element with remote call information, with or without a context type.
	 */
	public CIxvodexPoolReply sendActionCallRemote(
			CPoolRequestSpgm.ETypeCtx aCtx, ICallRemoteInfos aCallRemoteInfos,
			Element aActionElement) throws Exception;

	public CIxvodexPoolReply sendActionCallRemote(
			ICallRemoteInfos aCallRemoteInfos, Element aActionElement)
			throws Exception;

	

	/**
	 * Administrative operations take an alias and return their reply as text; the pool definition
	 * ones take a pool definition alias instead of an entries alias.
	 */
	public String admGetPoolInfos(String aEntriesAlias);

	public String admGetVers(String aEntriesAlias, String aExchgParFuncOption);

	String updatePoolEntries(CLDomDocument pEntriesInfo);

	boolean isEntriesStarted(String aPoolAliasId) throws CCommException;

	public String admLockPoolEntries(String aPoolAliasId);

	public String admStartPoolEntries(String aPoolAliasId);

    public String admStopPoolEntries(String aPoolAliasId);
    
    // Pool definition
    public String admGetPoolDef(String aPoolDefAliasId);

    public String admSetPoolDef(String aPoolDefAliasId, String aPoolDef);

    public String admDelPoolDef(String aPoolDefAliasId);
    
    public String admUnlockPoolEntries(String aPoolAliasId);


}
