/*
 * Declares the remote view of the runtime's X3 pools: listing pool and entry ids, reading an
 * entry's folder, solution, count and state, and running a request through a named pool.
 */
package com.zenvonor.x3.bridge.sdk.rs;

import java.util.List;
import com.zenvonor.x3.bridge.sdk.pool.EX3PoolEntriesState;
import com.zenvonor.x3.bridge.sdk.pool.IX3CallInformations;
import com.zenvonor.x3.bridge.sdk.pool.X3PoolReply;
import org.w3c.dom.Element;

/**
 * Remote service of the SDK: the X3 pools of the runtime, their entries and states, and the requests run through them.
 */
public interface IX3RemoteServicePool {

	/**
	 * Returns the converted pool reply; the tests pass a null Element and still get a reply.
	 */
	public X3PoolReply execPoolRequest(String aPoolId, IX3CallInformations aCallInformations, Element aElemt) throws Exception;

	public int getNbPoolEntries(String aName);

	public String getPoolFolder(String aPoolId, String aId);

	public String getPoolEntriesInfo(String aPoolId, String aPoolEntriesid);

	public int getPoolNbEntries(String aPoolId, String aId);

	public String getPoolSolution(String aPoolId, String aId);

	/**
	 * Gives the state as an enum and may throw, while getPoolEntriesFullState returns a String and
	 * declares no exception.
	 */
	public EX3PoolEntriesState getPoolEntriesSimpleState(String aPoolId, String aPoolEntriesId) throws Exception;

	public List<String> getPoolEntriesIds(String aName);

	public List<String> getPoolIds();

	public String getPoolEntriesFullState(String aPoolId, String aPoolEntriesId);

	public boolean isPoolEntriesExists(String aPoolId, String aPoolEntriesId);

	public boolean isPoolEntriesStarted(String aPoolId, String aPoolEntriesId);

	public boolean isPoolEntriesStopped(String aPoolId, String aPoolEntriesId);

	public int validX3Type(String aType) throws Exception;

	public String[] getX3Types();
}
