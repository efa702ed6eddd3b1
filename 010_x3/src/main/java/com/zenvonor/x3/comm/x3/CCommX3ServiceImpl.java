/*
 * Keeps a name-keyed map of pools and routes request, administration and inspection calls to the
 * pool registered under a given id. Pools are made on demand by createNewPool through
 * CBridgePool.newBridgePool and are disposed together in endService, so a pool must be created
 * before any execPoolRequest or admin call can reach it. The execution overloads fall into three
 * kinds: ones that pass a DOM Document or Element and start the pool entries first when needed,
 * ones that forward a spgm id or structure list straight to the pool, and Object ones that
 * serialise the object to an Element, run it through the Element overload and unserialise the
 * result back into the same object. Most lookups answer a missing pool with a NOT OK reply, null,
 * zero or false; updatePoolEntries throws instead.
 */
package com.zenvonor.x3.comm.x3;

import com.ixvodex.util.logging.IActivityLogger;
import com.ixvodex.util.xml.CLDomDocument;
import com.ixvodex.x3.comm.client.ixvodex.pool.CIxvodexPoolReply;
import com.ixvodex.x3.comm.client.ixvodex.pool.CPoolEntries;
import com.ixvodex.x3.comm.client.ixvodex.pool.CPoolRequestSpgm;
import com.ixvodex.x3.comm.client.ixvodex.pool.ICallRemoteInfos;
import com.ixvodex.x3.comm.protocol.CStructParam;
import com.ixvodex.x3.comm.protocol.defs.CDefXmlTags;
import com.zenvonor.x3.comm.x3.pool.CBridgePool;
import com.zenvonor.x3.comm.x3.pool.CCallRemoteInfos;
import com.zenvonor.x3.comm.x3.pool.CPoolContext;
import com.zenvonor.x3.shared.bundles.CServiceBase;
import com.zenvonor.x3.shared.bundles.EPoolEntriesState;
import com.zenvonor.x3.shared.bundles.annotation.X3Context;
import com.zenvonor.x3.shared.bundles.context.ICommContext;
import com.zenvonor.x3.shared.bundles.pool.CPoolEntriesInfo;
import com.zenvonor.x3.shared.bundles.pool.IPool;
import com.zenvonor.x3.shared.bundles.pool.IX3Folder;
import com.zenvonor.x3.shared.bundles.services.IServiceCommX3;
import com.zenvonor.x3.xml.serializer.CXSerialiserSpgmDefault;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CCommX3ServiceImpl  extends CServiceBase implements IServiceCommX3 {

	/**
	 * Single shared instance handed out by getCommX3; it is package-visible and not final.
	 */
	static CCommX3ServiceImpl pComX3Service;
	/**
	 * Identifier returned by getId: the fully qualified name of the IServiceCommX3 interface.
	 */
	private static String SERVICEID = IServiceCommX3.class.getName();
	/**
	 * Pools keyed by the name given to createNewPool; every lookup in this class goes through this
	 * map. Many methods cast the looked-up value to CBridgePool, so pools stored here need that
	 * type for those methods to work.
	 */
	protected Map<String, IPool> pPoolList; // pool instantiable

	/**
	 * The instance is built on the first call with aInstallDataPath; later calls return that same
	 * instance and ignore their argument.
	 */
	public static CCommX3ServiceImpl getCommX3(String aInstallDataPath) throws Exception {
		if (pComX3Service == null){
			pComX3Service = new CCommX3ServiceImpl(aInstallDataPath);
		}
		return pComX3Service;
	}

	/**
	 * Final and zero, so newCallRemoteInfos sets the request id "0" on every object it builds.
	 */
	private final int pRequestId=0;

	/**
	 * Protected, so instances come from getCommX3 or subclasses; the base class receives the
	 * install data path.
	 */
	protected CCommX3ServiceImpl(String aInstallDataPath) throws Exception {
		super(aInstallDataPath);
		pPoolList = new HashMap<String, IPool>();
	}

	/**
	 * {@inheritDoc}
	 */
	public IPool createNewPool(String aName) {
		// A repeated name returns the pool already registered, so a second call neither logs nor
		// builds a new CPoolContext.
		IPool wPool= pPoolList.get(aName);
		if (wPool==null) {
			CPoolContext wContext= new CPoolContext(aName);
			log("CommX3 - create Pool - Pool Id ["+aName+"]");
			wPool= CBridgePool.newBridgePool(wContext, aName);
			pPoolList.put(aName, wPool);
		}
		return wPool;
	}
	/**
	 * {@inheritDoc}
	 */
	public void endService() throws Exception {
		// Each registered pool is disposed; the map itself is not cleared, so getPool still
		// returns the disposed pools afterwards.
		if (pPoolList!=null  && pPoolList.size()!=0) {
			for (IPool item : pPoolList.values()) {
				item.dispose();
			}
		}
	}
	/**
	 * {@inheritDoc}
	 */
	public CIxvodexPoolReply execPoolRequest(CPoolRequestSpgm.ETypeCtx aCtx,String pPoolId, final ICallRemoteInfos aCallRemoteInfos,Element aElemt) throws Exception {
		// The remote call and its context type go to the pool as they are; an unknown pool id gets
		// a NOT OK reply rather than an exception.
		final IPool wPool = pPoolList.get(pPoolId);
		if (wPool != null) {
			return wPool.sendActionCallRemote(aCtx,aCallRemoteInfos,aElemt);
		} else {
			final CIxvodexPoolReply reply = new CIxvodexPoolReply(getX3Context().getTracer());
			reply.setStatusNOTOK("can't find pool");
			return reply;
		}
	}
	/**
	 * {@inheritDoc}
	 */
	public CIxvodexPoolReply execPoolRequest(CPoolRequestSpgm.ETypeCtx aCtx,String aPoolid, String alias, String aUser, String aPass, String aLang,Document aDom) {
		// The request runs only when the pool exists and getPoolNbEntries is nonzero; that method
		// answers 0 unless the pool reports the alias's entries as started, so stopped or unknown
		// aliases fall through to the "pool is not initialized" reply.
		final CBridgePool wPool= (CBridgePool)pPoolList.get(aPoolid);
		if (wPool!=null && getPoolNbEntries( aPoolid,  alias)!=0){
			// startPool is reached only when the mapped state is something other than STARTED
			// after isEntriesStarted already accepted the alias.
			if (getPoolEntriesState(aPoolid,alias)!= EPoolEntriesState.STARTED){
				startPool(aPoolid,alias);
			}
			// This reply is the one marked NOT OK if execRequest throws; on success it is replaced
			// by the pool's own reply.
			CIxvodexPoolReply wReply = new CIxvodexPoolReply(getX3Context().getTracer());
			try {
				wReply = wPool.execRequest(aCtx,alias, aUser,aPass,aLang,aDom);
			} catch (final Exception e) {
				wReply.setStatusNOTOK("Error while send a Request to Pool");
			}
			return wReply;
		}
		// Reached when the pool is missing or the alias has no current entries.
		final CIxvodexPoolReply  wReply = new CIxvodexPoolReply(getX3Context().getTracer());
		wReply.setStatusNOTOK("pool is not initialized");
		return wReply;

	}
	/**
	 * {@inheritDoc}
	 */
	public  CIxvodexPoolReply execPoolRequest(CPoolRequestSpgm.ETypeCtx aCtx,String aPoolid, String alias, String aUser, String aPass, String aLang,Element aElt) {
		// Same flow as the Document overload with an Element payload; any exception from the pool
		// is turned into a NOT OK reply without being logged.
		final CBridgePool wPool= (CBridgePool)pPoolList.get(aPoolid);
		if (wPool!=null && getPoolNbEntries( aPoolid,  alias)!=0){
			if (getPoolEntriesState(aPoolid,alias)!= EPoolEntriesState.STARTED){
				startPool(aPoolid,alias);
			}
			CIxvodexPoolReply wReply = new CIxvodexPoolReply(getX3Context().getTracer());
			try {
				wReply = wPool.execRequest(aCtx,alias, aUser,aPass,aLang,aElt);
			} catch (final Exception e) {
				wReply.setStatusNOTOK("Error while send a Request to Pool");
			}
			return wReply;
		}
		final CIxvodexPoolReply wReply = new CIxvodexPoolReply(getX3Context().getTracer());
		wReply.setStatusNOTOK("pool is not initialized");
		return wReply;
	}

	@Deprecated
	public Object execPoolRequest(CPoolRequestSpgm.ETypeCtx aCtx,String aPoolId, String alias, String user, String pass, String lang, Object aObject) throws Exception {
		// The object is turned into an Element, written out as text only for tracing, then sent
		// through the Element overload with the context type.
		final CXSerialiserSpgmDefault wSerialiser = CXSerialiserSpgmDefault.getSerialize();
		final Element aElement = wSerialiser.serialize(aObject);
		final StringWriter wstring = new StringWriter();
		wSerialiser.flushElement( aElement,  wstring,true);
		getX3Context().getTracer().trace(this, wstring.toString());
		final CIxvodexPoolReply wReply=execPoolRequest(aCtx,aPoolId, alias,user,pass, lang,aElement);
		// Only an OK reply fills aObject from the result parameters and returns it; otherwise the
		// reply is returned, so the Object result is either the caller's object or a
		// CIxvodexPoolReply.
		if ( wReply.isOk()){
			ArrayList<CStructParam> wParams = wReply.getIxvodexSpgmResult().getTblParam();
			wSerialiser.unSerialize(wParams, aObject);
			return aObject;
		}
		return wReply;
	}
	/**
	 * {@inheritDoc}
	 */
	public CIxvodexPoolReply execPoolRequest(CPoolRequestSpgm.ETypeCtx aCtx,String pPoolId, String alias, String user, String pass, String lang, String aCompleteSpgmId) throws Exception {
		// The spgm id is forwarded directly, with none of the entry-count or start checks done by
		// the DOM overloads.
		final IPool wPool = pPoolList.get(pPoolId);
		if (wPool != null) {
			return wPool.execRequest(aCtx,alias, user, pass,lang, aCompleteSpgmId);
		} else {
			final CIxvodexPoolReply reply = new CIxvodexPoolReply(getX3Context().getTracer());
			reply.setStatusNOTOK("can't find pool");
			return reply;
		}
	}
	/**
	 * {@inheritDoc}
	 */
	public CIxvodexPoolReply execPoolRequest(CPoolRequestSpgm.ETypeCtx aCtx,String pPoolId, String alias, String user, String pass, String lang, String completeSpgmId, List<Object> struct) throws Exception {
		// The structure list goes to the pool with the spgm id; no serialisation happens here,
		// unlike the Object overloads.
		final IPool wPool = pPoolList.get(pPoolId);
		if (wPool != null) {

			return wPool.execRequest(aCtx,alias, user, pass,lang, completeSpgmId, struct);
		} else {
			final CIxvodexPoolReply reply = new CIxvodexPoolReply(getX3Context().getTracer());
			reply.setStatusNOTOK("can't find pool");
			return reply;
		}
	}
	/**
	 * {@inheritDoc}
	 */
	public Object execPoolRequest(IActivityLogger logger,CPoolRequestSpgm.ETypeCtx aCtx,String aPoolId, String alias, String user, String pass, String lang, Object aObject) throws Exception {
		// Same serialise, run and unserialise path as the deprecated Object overload, with the
		// request text kept in wstring so it can be written to the logger on failure.
		final CXSerialiserSpgmDefault wSerialiser = CXSerialiserSpgmDefault.getSerialize();
		final Element aElement = wSerialiser.serialize(aObject);
		final StringWriter wstring = new StringWriter();
		wSerialiser.flushElement( aElement,  wstring,true);
		getX3Context().getTracer().trace(this, wstring.toString());
		final CIxvodexPoolReply wReply=execPoolRequest(aCtx,aPoolId, alias,user,pass, lang,aElement);
		// On success the result parameters are written back into aObject and the same object is
		// returned. On failure the request text and reply description are logged and the reply is
		// returned instead.
		if ( wReply.isOk()){
			final ArrayList<CStructParam> wParams = wReply.getIxvodexSpgmResult().getTblParam();
			wSerialiser.unSerialize(wParams, aObject);
			// aObject was already passed to serialize and unSerialize above, so this branch logs
			// the error only if those calls accepted a null.
			if (aObject==null) {
				logger.logError(this,"execPoolRequest Failed" ,"request =["+wstring+"] error  ["+ wReply.toStringDescr()+"]");
			}
			return aObject;
		}else {
			// The failure message carries both the request XML and the reply's description, so one
			// log entry is enough to replay the call.
			logger.logError(this,"execPoolRequest Failed" ,"request =["+wstring+"] error  ["+ wReply.toStringDescr()+"]");
			return  wReply;
		}

	}
	/**
	 * {@inheritDoc}
	 */
	public CIxvodexPoolReply execPoolRequest(IActivityLogger logger,CPoolRequestSpgm.ETypeCtx aCtx,String pPoolId, String alias, String user, String pass, String lang, String completeSpgmId, List<Object> struct) throws Exception {
		// Same routing as the structure overload without a logger, except that a missing pool is
		// also written to the logger.
		final IPool wPool = pPoolList.get(pPoolId);
		if (wPool != null) {
			return wPool.execRequest(aCtx,alias, user, pass,lang, completeSpgmId, struct);

		} else {
			final CIxvodexPoolReply reply = new CIxvodexPoolReply(getX3Context().getTracer());
			reply.setStatusNOTOK("can't find pool");
			logger.logError(this,"execPoolRequest" ,"can't find pool");
			return reply;
		}

	}
	/**
	 * {@inheritDoc}
	 */
	public Object execPoolRequest(IActivityLogger logger,String aPoolId, String alias, String user, String pass, String lang, Object aObject) throws Exception {
		// Variant without a context type: it runs through the Element overload that takes no
		// ETypeCtx, and on failure logs the request text with the reply's toString.
		final CXSerialiserSpgmDefault wSerialiser = CXSerialiserSpgmDefault.getSerialize();
		final Element aElement = wSerialiser.serialize(aObject);
		final StringWriter wstring = new StringWriter();
		wSerialiser.flushElement( aElement,  wstring,true);
		getX3Context().getTracer().trace(this, wstring.toString());
		// Calls the Element overload without a context type, which prints the stack trace of any
		// exception before returning NOT OK.
		final CIxvodexPoolReply wReply=execPoolRequest(aPoolId, alias,user,pass, lang,aElement);
		if ( wReply.isOk()){
			final ArrayList<CStructParam> wParams = wReply.getIxvodexSpgmResult().getTblParam();
			wSerialiser.unSerialize(wParams, aObject);
			return aObject;
		}
		logger.logError(this,"execRequest" ,"request =["+wstring.toString()+"] response ["+ wReply);
		return wReply;
	}
	/**
	 * {@inheritDoc}
	 */
	public CIxvodexPoolReply execPoolRequest(String pPoolId, final ICallRemoteInfos aCallRemoteInfos,Element aElemt) throws Exception {
		// No-context remote call; the pool's sendActionCallRemote overload without ETypeCtx is
		// used.
		final IPool wPool = pPoolList.get(pPoolId);
		if (wPool != null) {
			return wPool.sendActionCallRemote(aCallRemoteInfos,aElemt);
		} else {
			final CIxvodexPoolReply reply = new CIxvodexPoolReply(getX3Context().getTracer());
			reply.setStatusNOTOK("can't find pool");
			return reply;
		}
	}
	/**
	 * {@inheritDoc}
	 */
	public CIxvodexPoolReply execPoolRequest(String aPoolid, String alias, String aUser, String aPass, String aLang,Document aDom) {
		// Document payload without a context type; the entry-count and start checks match the
		// context-typed Document overload.
		final CBridgePool wPool= (CBridgePool)pPoolList.get(aPoolid);
		if (wPool!=null && getPoolNbEntries( aPoolid,  alias)!=0){
			if (getPoolEntriesState(aPoolid,alias)!= EPoolEntriesState.STARTED){
				startPool(aPoolid,alias);
			}
			CIxvodexPoolReply wReply = new CIxvodexPoolReply(getX3Context().getTracer());
			try {
				wReply = wPool.execRequest(alias, aUser,aPass,aLang,aDom);
			} catch (final Exception e) {
				// The stack trace goes to standard error before the exception is reduced to a NOT
				// OK reply.
				e.printStackTrace();
				wReply.setStatusNOTOK("Error while send a Request to Pool");
			}
			return wReply;
		}
		final CIxvodexPoolReply  wReply = new CIxvodexPoolReply(getX3Context().getTracer());
		wReply.setStatusNOTOK("pool is not initialized");
		return wReply;

	}
	/**
	 * {@inheritDoc}
	 */
	public  CIxvodexPoolReply execPoolRequest(String aPoolid, String alias, String aUser, String aPass, String aLang,Element aDom) {
		// Element payload without a context type; on exception the stack trace is printed and a
		// NOT OK reply is returned.
		final CBridgePool wPool= (CBridgePool)pPoolList.get(aPoolid);
		if (wPool!=null && getPoolNbEntries( aPoolid,  alias)!=0){
			if (getPoolEntriesState(aPoolid,alias)!= EPoolEntriesState.STARTED){
				startPool(aPoolid,alias);
			}
			CIxvodexPoolReply wReply = new CIxvodexPoolReply(getX3Context().getTracer());
			try {
				wReply = wPool.execRequest(alias, aUser,aPass,aLang,aDom);
			} catch (final Exception e) {
				e.printStackTrace();
				wReply.setStatusNOTOK("Error while send a Request to Pool");
			}
			return wReply;
		}
		final CIxvodexPoolReply wReply = new CIxvodexPoolReply(getX3Context().getTracer());
		wReply.setStatusNOTOK("pool is not initialized");
		return wReply;
	}

	/**
	 * {@inheritDoc}
	 */
	public Object execPoolRequest(String aPoolId, String alias, String user, String pass, String lang, Object aObject) throws Exception {
		// Same serialise and unserialise path as the logger variant, but a failed reply is printed
		// to standard output instead of being logged.
		final CXSerialiserSpgmDefault wSerialiser = CXSerialiserSpgmDefault.getSerialize();
		final Element aElement = wSerialiser.serialize(aObject);
		final StringWriter wstring = new StringWriter();
		wSerialiser.flushElement( aElement,  wstring,true);
		getX3Context().getTracer().trace(this, wstring.toString());
		final CIxvodexPoolReply wReply=execPoolRequest(aPoolId, alias,user,pass, lang,aElement);
		if ( wReply.isOk()){
			final ArrayList<CStructParam> wParams = wReply.getIxvodexSpgmResult().getTblParam();
			wSerialiser.unSerialize(wParams, aObject);
			return aObject;
		}
		System.out.println(wReply.toString());
		return wReply;
	}
	/**
	 * {@inheritDoc}
	 */
	public CIxvodexPoolReply execPoolRequest(String pPoolId, String alias, String user, String pass, String lang, String aCompleteSpgmId) throws Exception {
		// Spgm id without a context type, forwarded straight to the pool.
		final IPool wPool = pPoolList.get(pPoolId);
		if (wPool != null) {
			return wPool.execRequest(alias, user, pass,lang, aCompleteSpgmId);
		} else {
			final CIxvodexPoolReply reply = new CIxvodexPoolReply(getX3Context().getTracer());
			reply.setStatusNOTOK("can't find pool");
			return reply;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public CIxvodexPoolReply execPoolRequest(String pPoolId, String alias, String user, String pass, String lang, String completeSpgmId, List<Object> struct) throws Exception {
		// Structure list without a context type, forwarded straight to the pool.
		final IPool wPool = pPoolList.get(pPoolId);
		if (wPool != null) {
			return wPool.execRequest(alias, user, pass,lang, completeSpgmId, struct);
		} else {
			final CIxvodexPoolReply reply = new CIxvodexPoolReply(getX3Context().getTracer());
			reply.setStatusNOTOK("can't find pool");
			return reply;
		}

	}
	/**
	 * {@inheritDoc}
	 */
	public CPoolEntriesInfo getFirstPoolInfoByFolder(String aSolution,String aFolder) {
		// The new CPoolEntriesInfo is used only to call getListPool for the solution. The first
		// info whose folder matches and has a nonzero entry count is returned, so if several
		// match, the map's iteration order decides; null means no match.
		final CPoolEntriesInfo wPoolEntriesInfo = new CPoolEntriesInfo();
		final  Map<String, CPoolEntriesInfo> pList=wPoolEntriesInfo.getListPool( aSolution);
		for (final CPoolEntriesInfo wInfo : pList.values()) {
			if (aFolder.equals(wInfo.getFolderName())){
				if (wInfo.getNbEntries()!=0){
					return wInfo;
				}
			}
		}
		return null;
	}
	/**
	 * {@inheritDoc}
	 */
	public String getId() {
		return SERVICEID;
	}
	/**
	 * {@inheritDoc}
	 */
	public List<IX3Folder> getListFolder() {
		// Collects folders of started entries with a nonzero count across all pools, using each
		// pool id as the getListPool key. Duplicates are kept, so two matching entries on the same
		// folder add it twice.
		final List<IX3Folder> pListFolder= new ArrayList<IX3Folder>();
		for (final String pId : pPoolList.keySet()) {

			final  CPoolEntriesInfo wentrieInfo= new CPoolEntriesInfo();
			final  Map<String, CPoolEntriesInfo> wentriesInfos= wentrieInfo.getListPool(pId);
			for (final CPoolEntriesInfo wINfo : wentriesInfos.values()) {
				if (wINfo.getState()==EPoolEntriesState.STARTED && wINfo.getNbEntries() !=0){
					String folderName = wINfo.getFolderName();
					// Only the text after the first "@" is kept as the folder name, so
					// "SOL@FOLDER" becomes "FOLDER"; names without "@" pass unchanged.
					if (wINfo.getFolderName().contains("@")){
						folderName=folderName.substring(folderName.indexOf("@")+1);
					}
					pListFolder.add(getX3Context().getResourceManagerService().getX3Folder(wINfo.getSolutionName(), folderName));
				}
			}
		}
		return pListFolder;
	}
	/**
	 * {@inheritDoc}
	 */
	public int getNbPoolEntries(String aPoolId) {
		// Returns 0 for an unknown pool; otherwise the pool's own entry count across all its
		// entries.
		final CBridgePool wPool= (CBridgePool)pPoolList.get(aPoolId);
		if (wPool!=null)
			return wPool.getNbEntries();
		return 0;
	}
	/**
	 * {@inheritDoc}
	 */
	public IPool getPool(String aName) {
		// Returns null for a name that was never passed to createNewPool.
		return pPoolList.get(aName);
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<String> getPoolEntriesIds(String aName) {
		// The pool's id array is copied into a new list; an unknown pool gives null, not an empty
		// list.
		final  List<String> wListIds= new ArrayList<String>();
		if (pPoolList!=null && pPoolList.get(aName) !=null ){
			final CBridgePool wPool= (CBridgePool) pPoolList.get(aName);
			final String[] wTabIds= wPool.getEntriesIds();
			final int wMax=wTabIds.length;
			for(int wI=0; wI< wMax; wI++){
				wListIds.add(wTabIds[wI]);
			}
			return wListIds;
		}
		return null;

	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getPoolEntriesInfo(String aPoolId, String aPoolEntriesId) {
		// Returns the pool's admin info text for the entries id, or null for an unknown pool.
		final CBridgePool wPool= (CBridgePool)pPoolList.get(aPoolId);
		if (wPool!=null)
			return wPool.admGetPoolInfos(aPoolEntriesId);
		return null;

	}
	/**
	 * {@inheritDoc}
	 */
	public EPoolEntriesState getPoolEntriesState(String aPoolId, String aPoolEntriesId) {
		// Three outcomes: null for an unknown pool, UNKNOWN when the pool has no entries under
		// that id, otherwise the pool's int state mapped through intStateToState.
		EPoolEntriesState wState= EPoolEntriesState.UNKNOWN;
		final CBridgePool wPool= (CBridgePool)pPoolList.get(aPoolId);
		if (wPool!=null){
			final CPoolEntries wPoolEntries=wPool.getPoolEntries(aPoolEntriesId);
			if (wPoolEntries != null){
				wState=EPoolEntriesState.intStateToState(wPoolEntries.getState());
			}
			return wState;
		}
		return null;

	}
	/**
	 * {@inheritDoc}
	 */
	public String getPoolFolder(String aPoolId, String aId) {
		// The folder full id comes from the entries definition; null if either the pool or the
		// entries id is unknown.
		final CBridgePool wPool=(CBridgePool) pPoolList.get(aPoolId);
		if (wPool!= null && wPool.getPoolEntries(aId) !=null)
			return wPool.getPoolEntries(aId).getEntriesDef().getAdxFolderFullId();
		return null;
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<String> getPoolIds() {
		// A fresh list is built, so callers can change it without touching the pool map.
		final List<String> wListIds=new ArrayList<String>();
		for ( final String entry : pPoolList.keySet() ) {
			wListIds.add(entry);
		}
		return wListIds;
	}
	/**
	 * {@inheritDoc}
	 */
	public String getPoolListName(String aName) {
		// Returns the aliases string from the pool, or null for an unknown pool.
		if (pPoolList!=null && pPoolList.get(aName) !=null ){
			final CBridgePool wPool= (CBridgePool) pPoolList.get(aName);
			return wPool.getAllEntriesAliases();
		}
		return null;

	}
	/**
	 * {@inheritDoc}
	 */
	public int getPoolNbEntries(String aPoolId,String aId){
		// Gives the current entry count only when the pool exists and the entries are started. Any
		// exception during the checks yields 0, which the DOM overloads treat as "pool is not
		// initialized".
		final CBridgePool wPool=(CBridgePool) pPoolList.get(aPoolId);
		try {
			if (wPool!= null &&wPool.isEntriesStarted( aId)){
				final CPoolEntries wEntries=wPool.getPoolEntries(aId);
				if (wEntries==null)
					return 0;
				return wEntries.getNbCurrentEntries();}
		}catch (final Exception e) {
			return 0;
		}
		return 0;
	}
	/**
	 * {@inheritDoc}
	 */
	public String getPoolSolution(String aPoolId, String aId) {
		// The solution id comes from the entries definition; null if the pool or entries id is
		// unknown.
		final CBridgePool wPool=(CBridgePool) pPoolList.get(aPoolId);
		if (wPool!= null && wPool.getPoolEntries(aId) !=null)
			return wPool.getPoolEntries(aId).getEntriesDef().getSolutionId();

		return null;
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getPoolState(String aPoolId, String aPoolEntriesId) {
		// Returns the pool's admin state text for the entries id, or null for an unknown pool.
		final CBridgePool wPool= (CBridgePool)pPoolList.get(aPoolId);
		if (wPool!=null)
			return wPool.admGetPoolState(aPoolEntriesId);
		return null;
	}

	/**
	 * @return the x3Context
	 */
	@X3Context
	public ICommContext getX3Context() {
		return null;
	}
	/**
	 * {@inheritDoc}
	 */
	public String[] getX3Types() {
		// Eight fixed type codes in a new array on each call, so a caller changing it does not
		// affect later calls.
		final String[] wTypes= new String[8];
		wTypes[0]="STRU";
		wTypes[1]="DATE";
		wTypes[2]="INT";
		wTypes[3]="DCB";
		wTypes[4]="BLOB";
		wTypes[5]="CLOB";
		wTypes[6]="LIB";
		wTypes[7]="SHORT";
		return wTypes;
	}
	/**
	 * {@inheritDoc}
	 */
	public void initService() throws Exception {
		// Only logs; pools are added later by createNewPool, not here.
		log("CommX3 - init services ");
	}
	/**
	 * {@inheritDoc}
	 */
	public boolean isPoolEntriesExists(String aPoolId, String aPoolEntriesId) {
		// True only when the pool exists and has entries under the given id.
		final CBridgePool wPool= (CBridgePool)pPoolList.get(aPoolId);
		if (wPool!=null)
			return wPool.getPoolEntries(aPoolEntriesId) != null;
		return false;
	}
	/**
	 * {@inheritDoc}
	 */
	public boolean isPoolEntriesStarted(String aPoolId, String aPoolEntriesId) {
		// An entries id the pool does not know maps to UNKNOWN, and the answer is that state's
		// isStarted.
		return getPoolEntriesState(aPoolId,aPoolEntriesId).isStarted();
	}
	/**
	 * {@inheritDoc}
	 */
	public boolean isPoolEntriesStopped(String aPoolId, String aPoolEntriesId) {
		// Uses the same state mapping as isPoolEntriesStarted, asking isStopped instead.
		return getPoolEntriesState(aPoolId,aPoolEntriesId).isStopped();
	}
	/**
	 * {@inheritDoc}
	 */
	public String lockPool(String aPoolId, String aPoolEntriesId) {
		// Lock, unlock, start, stop and remove all follow one pattern: the pool's string answer,
		// or null when the pool id is unknown.
		final CBridgePool wPool= (CBridgePool)pPoolList.get(aPoolId);
		if (wPool!=null){
			return wPool.admLockPoolEntries(aPoolEntriesId);
		}
		return null;
	}
	/**
	 * {@inheritDoc}
	 */
	public ICallRemoteInfos newCallRemoteInfos(String aPoolAlias,String aCodeUser,String aPassword,String aLang,String aSpgmId) {
		// A new info object is built on each call without any pool lookup, so the alias is not
		// checked against registered pools here.
		final CCallRemoteInfos wCallRemoteInfos=new CCallRemoteInfos();

		wCallRemoteInfos.setPoolAlias(aPoolAlias);
		wCallRemoteInfos.setCodeUser(aCodeUser);
		wCallRemoteInfos.setPassword(aPassword);
		wCallRemoteInfos.setLang(aLang);
		wCallRemoteInfos.setSpgmId(aSpgmId);
		wCallRemoteInfos.setRequestId(String.valueOf(pRequestId));

		return wCallRemoteInfos;

	}
	/**
	 * {@inheritDoc}
	 */
	public String removePoolEntries(String aPoolId, String aPoolEntriesId) {
		// Removes the entries definition through the pool's admin call; null for an unknown pool.
		final CBridgePool wPool= (CBridgePool)pPoolList.get(aPoolId);
		if (wPool!=null){
			return wPool.admDelPoolDef(aPoolEntriesId);
		}
		return null;
	}
	/**
	 * {@inheritDoc}
	 */
	public String startPool(String aPoolId, String aPoolEntriesId) {
		// Also called from the DOM execPoolRequest overloads when the entries are not yet in the
		// STARTED state.
		final CBridgePool wPool= (CBridgePool)pPoolList.get(aPoolId);
		if (wPool!=null){
			return wPool.admStartPoolEntries(aPoolEntriesId);
		}
		return null;
	}
	/**
	 * {@inheritDoc}
	 */
	public String stopPool(String aPoolId, String aPoolEntriesId) {
		// Stops the entries through the pool's admin call; null for an unknown pool.
		final CBridgePool wPool= (CBridgePool)pPoolList.get(aPoolId);
		if (wPool!=null){
			return wPool.admStopPoolEntries(aPoolEntriesId);
		}
		return null;
	}
	/**
	 * {@inheritDoc}
	 */
	public String unLockPool(String aPoolId, String aPoolEntriesId) {
		// Unlocks the entries through the pool's admin call; null for an unknown pool.
		final CBridgePool wPool= (CBridgePool)pPoolList.get(aPoolId);
		if (wPool!=null){
			return wPool.admUnlockPoolEntries( aPoolEntriesId);
		}
		return null;

	}
	/**
	 * {@inheritDoc}
	 */
	public IPool updatePoolEntries(String aPoolName, CLDomDocument aDom) throws Exception {
		// Unlike the other lookups, an unknown pool name throws instead of returning null.
		final IPool wPool=pPoolList.get(aPoolName);
		if (wPool==null){
			throw new Exception("The pool entrie "+ aPoolName+" doesn't exists.");
		}
		String wReply = wPool.updatePoolEntries(aDom);
		// Any reply other than the exact text "OK" throws, carrying that reply text in the
		// message.
		if (!"OK".equals(wReply)) {
			throw new Exception("The pool entries of " + aPoolName + " are not all updated: " + wReply);
		}
		return wPool;
	}
	/**
	 * {@inheritDoc}
	 */
	public int validX3Type(String aType) throws Exception {
		// The type code is checked by the CDefXmlTags mapping, and any exception it raises
		// propagates to the caller.
		return CDefXmlTags.xmlAttribTypToResuTyp(aType);
	}
}
