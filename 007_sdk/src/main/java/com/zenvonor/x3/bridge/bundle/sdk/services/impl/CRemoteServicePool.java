/*
 * Exposes the communication service's pool operations through IX3RemoteServicePool, with most
 * methods forwarding directly to the IServiceCommX3 taken from the context at construction. A pool
 * request converts the caller's call information into a CCallRemoteInfos and forwards it with the
 * XML element. It then rebuilds the returned reply as an X3PoolReply, copying timings, messages
 * and the optional program result as a fresh DOM document. Pool-entry states are mapped between
 * the two enum types through their integer codes, and a reply reporting a pool error becomes an
 * exception instead of a return value.
 */
package com.zenvonor.x3.bridge.bundle.sdk.services.impl;

import com.ixvodex.util.reply.CReplyMessage;
import com.ixvodex.util.reply.CReplyMessages;
import com.ixvodex.x3.comm.client.ixvodex.CIxvodexSpgmResult;
import com.ixvodex.x3.comm.client.ixvodex.pool.CIxvodexPoolReply;
import com.ixvodex.x3.comm.client.ixvodex.pool.ICallRemoteInfos;
import com.zenvonor.x3.bridge.sdk.pool.EX3PoolEntriesState;
import com.zenvonor.x3.bridge.sdk.pool.EX3PoolMessageType;
import com.zenvonor.x3.bridge.sdk.pool.IX3CallInformations;
import com.zenvonor.x3.bridge.sdk.pool.X3PoolMessage;
import com.zenvonor.x3.bridge.sdk.pool.X3PoolReply;
import com.zenvonor.x3.bridge.sdk.pool.X3PoolSpgmResult;
import com.zenvonor.x3.bridge.sdk.rs.IX3RemoteServicePool;
import com.zenvonor.x3.comm.x3.pool.CCallRemoteInfos;
import com.zenvonor.x3.shared.bundles.CServiceBase;
import com.zenvonor.x3.shared.bundles.EPoolEntriesState;
import com.zenvonor.x3.shared.bundles.annotation.X3Context;
import com.zenvonor.x3.shared.bundles.annotation.X3RemoteService;
import com.zenvonor.x3.shared.bundles.context.ICommContext;
import com.zenvonor.x3.shared.bundles.services.IServiceCommX3;

import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

@X3RemoteService
public class CRemoteServicePool extends CServiceBase implements IX3RemoteServicePool {

	  /**
	   * Assigned once in the constructor; every query and request method of this class delegates
	   * to it.
	   */
	  private final IServiceCommX3 pServicePool;

	  public CRemoteServicePool() {
	    super();
	    // The constructor needs getX3Context to yield a non-null context at construction time,
	    // because this final field is assigned only here.
	    pServicePool = getX3Context().getCommX3Service();
	  }

	@Override
	public X3PoolReply execPoolRequest(String aPoolId, IX3CallInformations aCallInformations, Element aElemt) throws Exception {
		ICallRemoteInfos wCallRemoteInfos = convertCallInformationsToCallRemoteInfos(aCallInformations);
		CIxvodexPoolReply wIxvodexPoolReply = pServicePool.execPoolRequest(aPoolId, wCallRemoteInfos, aElemt);
		return convertIxvodexReplyToPoolReply(wIxvodexPoolReply);	
	}

	public int getNbPoolEntries(String aName) {
		return pServicePool.getNbPoolEntries(aName);
	}

	public String getPoolFolder(String aPoolId, String aId) {
		return pServicePool.getPoolFolder(aPoolId, aId);
	}

	public String getPoolEntriesInfo(String aPoolId, String aPoolEntriesid) {
		return pServicePool.getPoolEntriesInfo(aPoolId, aPoolEntriesid);
	}

	public int getPoolNbEntries(String aPoolId, String aId) {
		return pServicePool.getPoolNbEntries(aPoolId, aId);
	}

	public String getPoolSolution(String aPoolId, String aId) {
		return pServicePool.getPoolSolution(aPoolId, aId);
	}

	/**
	 * Returns the state enum of this SDK rather than the shared-bundle enum used by the
	 * communication service.
	 */
	public EX3PoolEntriesState getPoolEntriesSimpleState(String aPoolId, String aPoolEntriesId) throws Exception {
		EPoolEntriesState wState = pServicePool.getPoolEntriesState(aPoolId, aPoolEntriesId);
		return convertEPoolEntriesState(wState);
	}

	
	private EX3PoolEntriesState convertEPoolEntriesState(EPoolEntriesState aState) throws Exception {
		// The two enums are matched by integer code, not by name, and aState must not be null
		// because getIntState is called on it.
		return EX3PoolEntriesState.intStateToState(aState.getIntState());
	}

	private X3PoolReply convertIxvodexReplyToPoolReply(CIxvodexPoolReply aReply) throws Exception {
		X3PoolReply wReply = new X3PoolReply();
		wReply.setDuration(aReply.getDuration());
		wReply.setNbDistributionCycle(aReply.getNbDistributionCycle());
		wReply.setPoolDistribDuration(aReply.getPoolDistribDuration());
		wReply.setPoolExecDuration(aReply.getPoolExecDuration());
		wReply.setOrderId(aReply.getOrderId());
		// Messages and the program result are copied before the error check, so hasPoolError and
		// getErrorMessage run against the fully populated reply.
		convertMessage(wReply, aReply.getMessages());
		convertSpgmResult(wReply, aReply.getIxvodexSpgmResult());
		if (wReply.hasPoolError()) {
			throw new Exception(wReply.getErrorMessage());
		}
		return wReply;
	}

	private void convertMessage(X3PoolReply aPoolReply, CReplyMessages aMessages) {
		// Each message is copied with its integer type mapped to EX3PoolMessageType; a null
		// message collection would throw here.
		for (CReplyMessage wMessage : aMessages) {
			X3PoolMessage wPoolMessage = new X3PoolMessage();
			wPoolMessage.setType(EX3PoolMessageType.intTypeToType(wMessage.getTyp()));
			wPoolMessage.setMessage(wMessage.getMess());
			aPoolReply.addMessage(wPoolMessage);
		}
	}

	private void convertSpgmResult(X3PoolReply aPoolReply, CIxvodexSpgmResult aSpgmResult) throws Exception {
		// A missing program result leaves the reply's program result unset rather than failing.
		if (aSpgmResult != null) {
			// A new document is built per call. The element is created from that same document and
			// appended as its root, so the stored DOM result is a single-root document owned by
			// this reply.
			DocumentBuilder wDBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			Document wDocument = wDBuilder.newDocument();
			Element wSpgmElmt = aSpgmResult.toDomElement(wDocument);
			wDocument.appendChild(wSpgmElmt);
			X3PoolSpgmResult wPoolSpgmResult = new X3PoolSpgmResult();
			wPoolSpgmResult.setDomResult(wDocument);
			wPoolSpgmResult.setErrl(aSpgmResult.getErrl());
			wPoolSpgmResult.setErrm(aSpgmResult.getErrm());
			wPoolSpgmResult.setErrn(aSpgmResult.getErrn());
			wPoolSpgmResult.setErrp(aSpgmResult.getErrp());
			wPoolSpgmResult.setErrt(aSpgmResult.getErrt());
			aPoolReply.setSpgmResult(wPoolSpgmResult);
		}
	}

	/**
	 * The fields are copied one by one under different names: getPass feeds setPassword and getId
	 * feeds setRequestId.
	 */
	private ICallRemoteInfos convertCallInformationsToCallRemoteInfos(IX3CallInformations aCallInformations) {
		CCallRemoteInfos wCallRemoteInfos = new CCallRemoteInfos();
		wCallRemoteInfos.setCodeUser(aCallInformations.getCodeUser());
		wCallRemoteInfos.setLang(aCallInformations.getLang());
		wCallRemoteInfos.setPassword(aCallInformations.getPass());	
		wCallRemoteInfos.setPoolAlias(aCallInformations.getPoolAlias());
		wCallRemoteInfos.setRequestId(aCallInformations.getId());
		wCallRemoteInfos.setSpgmId(aCallInformations.getSpgmId());	
		return wCallRemoteInfos;
	}

	/**
	 * Only logs begin and end markers; the service keeps no state to set up here.
	 */
	public void initService() throws Exception {
		logStepBegin("initService"); //$NON-NLS-1$		
		logStepEnd("initService"); //$NON-NLS-1$
	}


	
	/**
	 * Like initService, only logs markers and releases nothing.
	 */
	public void endService() throws Exception {
		logStepBegin("endService"); //$NON-NLS-1$
		logStepEnd("endService"); //$NON-NLS-1$
	}


	public String getId() {
		// The service id is the interface's fully qualified name, here
		// "com.zenvonor.x3.bridge.sdk.rs.IX3RemoteServicePool".
		return IX3RemoteServicePool.class.getName();
	}

	// Body is supplied through the @X3Context annotation at runtime.
	@X3Context
	public ICommContext getX3Context() {
		return null;
	}

	public List<String> getPoolEntriesIds(String aName) {
		return pServicePool.getPoolEntriesIds(aName);
	}

	public List<String> getPoolIds() {
		return pServicePool.getPoolIds();
	}

	/**
	 * Returns the state as a string from getPoolState, unlike getPoolEntriesSimpleState, which
	 * returns the mapped enum.
	 */
	public String getPoolEntriesFullState(String aPoolId, String aPoolEntriesId) {
		return pServicePool.getPoolState(aPoolId, aPoolEntriesId);
	}

	public boolean isPoolEntriesExists(String aPoolId, String aPoolEntriesId) {
		return pServicePool.isPoolEntriesExists(aPoolId, aPoolEntriesId);
	}

	public boolean isPoolEntriesStarted(String aPoolId, String aPoolEntriesId) {
		return pServicePool.isPoolEntriesStarted(aPoolId, aPoolEntriesId);
	}

	public boolean isPoolEntriesStopped(String aPoolId, String aPoolEntriesId) {
		return pServicePool.isPoolEntriesStopped(aPoolId, aPoolEntriesId);
	}
	
	/**
	 * Both the returned value and any exception come unchanged from the communication service.
	 */
	public int validX3Type(String aType) throws Exception {
		return pServicePool.validX3Type(aType);
	}
	
	public String[] getX3Types() {
		return pServicePool.getX3Types();
	}
}
