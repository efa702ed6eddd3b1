package com.zenvonor.x3.shared.sdata.interfaces;

import com.zenvonor.x3.shared.sdata.exception.CXSDataException;
import com.zenvonor.x3.shared.sdata.interfaces.request.IRequest;
import com.zenvonor.x3.shared.sdata.interfaces.spgm.ICollectionInfo;
import com.zenvonor.x3.shared.sdata.interfaces.spgm.IEndPoint;
import com.zenvonor.x3.shared.sdata.interfaces.spgm.IEndPointList;
import com.zenvonor.x3.shared.sdata.interfaces.spgm.IErpResource;
import com.zenvonor.x3.shared.sdata.interfaces.spgm.ISpgmParamAjaLst;
import com.zenvonor.x3.shared.sdata.interfaces.spgm.IX3SyncState;
import com.zenvonor.x3.shared.sdata.syndication.synchro.CSyncEntry;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Store for synchronisation state: endpoints, collection information and sequence numbers.
 */
public interface ISyncStore extends IDefaultStore {

	/**
	 * Fetch the list of all end point
	 * 
	 * @param getRequest the request
	 * @return an end point list object : Iendpointlist
	 * @throws CXSDataException if couldn't retrieve data
	 */
	IEndPointList getEndPointList(IRequest getRequest) throws CXSDataException;

	/**
	 * creates a ICollectionInfo
	 * 
	 * @return a new Default state
	 */
	ICollectionInfo getEmptyCollectionInfo();

	/**
	 * creates a EndPoint
	 * 
	 * @param pEndPointId the endpoint ID
	 * @param pRequest the request
	 * @throws CXSDataException in case of error
	 */
	void setEndPoint(IEndPoint pEndPointId, IRequest pRequest) throws CXSDataException;

	/**
	 * Get the collection information for a given endpoint
	 * 
	 * @param endPoint the endpoint ID
	 * @param iRequest the request
	 * @return the collection information
	 * @throws CXSDataException in case of error
	 */
	ICollectionInfo getCollectionInformation(final IEndPoint endPoint, final IRequest iRequest)
			throws CXSDataException;

	/**
	 * A variant of the call below, without the flag.
	 */
	List<ICollectionInfo> getListCollectionInformation(IRequest iRequest) throws CXSDataException;

	/**
	 * The flag is passed on to the implementation; its meaning is not defined here.
	 */
	List<ICollectionInfo> getListCollectionInformation(IRequest iRequest, boolean forceX3Get) throws CXSDataException;

	/**
	 * updates a list ICollectionInfo
	 * 
	 * @param pICollectionInfo the list of all collection informations
	 * @param pRequest the request
	 * @throws CXSDataException in case of error
	 */
	void setListCollectionInformation(final List<ICollectionInfo> pICollectionInfo, final IRequest pRequest)
			throws CXSDataException;

	/**
	 * update a ICollectionInfo
	 * 
	 * @param pICollectionInfo the collection information
	 * @param pRequest the request
	 * @return boolean
	 * @throws CXSDataException in case of error
	 */
	boolean setCollectionInformation(final ICollectionInfo pICollectionInfo, final IRequest pRequest)
			throws CXSDataException;

	/**
	 * Fetch all the paramaters to update
	 * 
	 * @param lastSequenceNumber
	 * @param newSequenceNumber
	 * @param iRequest
	 * @return the parameters to update
	 */
	Collection<ISpgmParamAjaLst> getListResourceToUpdate(final long lastSequenceNumber, final long newSequenceNumber,
			final IRequest iRequest) throws CXSDataException;

	/*
	 * Retrieve the last sequence number
	 */
	long getLastSequenceNumber(IRequest iRequest);

	/**
	 * inserts new SequenceNumber
	 * 
	 * @param lastSeq the sequence number
	 * @param pRequest the request
	 * @return boolean
	 */
	boolean setLastSequenceNumberSynchro(long lastSeq, IRequest pRequest);

	/**
	 * Reads back the number stored by setLastSequenceNumberSynchro.
	 */
	long getLastSequenceNumberSynchro(IRequest pRequest);

	/**
	 * Fetch all the resources that need to be updated
	 * 
	 * @param lastSequenceNumber the last sequence number
	 * @param newSequenceNumber the new sequence number
	 * @param wEndPoint the endpoint
	 * @param iRequest the request
	 * @return the resources
	 * @throws CXSDataException in case of error
	 */
	List<IErpResource> getListResource(final long lastSequenceNumber, final long newSequenceNumber, String wEndPoint,
			final IRequest iRequest) throws CXSDataException;

	/**
	 * Override the sync state
	 * 
	 * @param pSyncState the data
	 * @param pRequest the request
	 * @return the default state
	 */
	IX3SyncState setResources(IX3SyncState pSyncState, IRequest pRequest);

	/**
	 * inserts new resources
	 * 
	 * @param aSyncEntryMap the new resources state
	 * @param pRequest the request
	 * @return assures that the resources have been persisted
	 */
	IX3SyncState setResources(Map<String, CSyncEntry> aSyncEntryMap, IRequest pRequest) throws CXSDataException;

}
