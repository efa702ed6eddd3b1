package com.zenvonor.x3.shared.sdata.interfaces;

import com.zenvonor.x3.shared.sdata.exception.CXSDataException;
import com.zenvonor.x3.shared.sdata.interfaces.request.IRequest;
import com.zenvonor.x3.shared.sdata.interfaces.spgm.IX3SyncState;
import com.zenvonor.x3.shared.sdata.interfaces.spgm.IX3Uuid;
import com.zenvonor.x3.shared.sdata.interfaces.synchro.ISyncState;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * partial interface of the common methods that are used for DataBases content
 */
public interface IDefaultStore extends IStore {

	/**
	 * Retrieve the UUID's for multiple keys
	 * 
	 * @param keyNames the identifier names
	 * @param uuids the identifier values
	 * @param request the request
	 * @return the IX3Uuid
	 * @throws CXSDataException if could not find the key or the uuids in store
	 */
	IX3Uuid getUuid(List<String> keyNames, List<String> uuids, IRequest request) throws CXSDataException;

	/**
	 * Sets the UUIDS in the store layer
	 * 
	 * @param keys the identifier names
	 * @param newUuids the identifier values
	 * @param oldUuids the identifier values
	 * @param request the request
	 * @return the IX3Uuid
	 * @throws CXSDataException if could not find the key in store
	 */
	IX3Uuid setUuid(List<String> keys, List<String> newUuids, List<String> oldUuids, IRequest request)
			throws CXSDataException;

	/**
	 * Get the key by values
	 * 
	 * @param keyNames the identifier names
	 * @param values the identifier values
	 * @param request the request
	 * @return
	 * @throws CXSDataException if could not find the key or the uuids in store
	 */
	IX3Uuid getKey(List<String> keyNames, List<String> values, IRequest request) throws CXSDataException;

	/**
	 * Sets the UUIDS in the store layer, with the key values
	 * 
	 * @param aKeyNames
	 * @param aValues
	 * @param aUuids
	 * @param aOldUuids
	 * @param aRequest
	 * @return
	 * @throws CXSDataException
	 */
	IX3Uuid setUuid(List<String> aKeyNames, List<String> aValues, List<String> aUuids, List<String> aOldUuids,
			IRequest aRequest) throws CXSDataException;

	/**
	 * Returns the IX3Uuid object from database in function of filter parameters
	 * 
	 * @param keyName
	 * @param condition
	 * @param request
	 * @return
	 * @throws CXSDataException
	 */
	IX3Uuid getKey(String keyName, String condition, IRequest request) throws CXSDataException;

	/**
	 * Get the default timezone set from Sage X3 administration
	 * 
	 * @return
	 */
	TimeZone getDefaultTimeZone();

	/**
	 * 
	 * Retrieves and set in memory all data for sync
	 * 
	 * @param wContractId
	 * @param wEndpointId
	 * @param wContext
	 * @param isCommSData
	 * @return the data set
	 * @throws CXSDataException
	 */
	IX3SyncState getX3SyncState(Collection<String> wContractId, Collection<String> wEndpointId,
			IRequest wContext, boolean isCommSData) throws CXSDataException;

	/**
	 * Retrieves all data for sync and set in memory and override default value
	 * 
	 * @return the data set
	 * @throws CXSDataException
	 */
	IX3SyncState getX3SyncStateSyncDefault(Collection<String> wContractId, Collection<String> wEndpointId,
			IRequest wContext, boolean isCommSData) throws CXSDataException;

	/**
	 * Retrieves all data for synchronisation
	 * 
	 * @param wContext
	 * @return
	 * @throws CXSDataException
	 */
	Map<String, ISyncState> getX3MapSyncState(Collection<String> pContractId, IRequest wContext)
			throws CXSDataException;

}
