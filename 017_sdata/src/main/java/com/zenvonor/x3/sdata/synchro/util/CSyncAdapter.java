package com.zenvonor.x3.sdata.synchro.util;

import com.ixvodex.util.CXDomUtils;
import com.zenvonor.x3.shared.sdata.exception.CXSDataException;
import com.zenvonor.x3.shared.sdata.interfaces.IContractAdapter;
import com.zenvonor.x3.shared.sdata.interfaces.IPage;
import com.zenvonor.x3.shared.sdata.interfaces.IResources;
import com.zenvonor.x3.shared.sdata.interfaces.ITransaction;
import com.zenvonor.x3.shared.sdata.interfaces.request.IAdapterRequest;
import com.zenvonor.x3.shared.sdata.interfaces.request.IResourceRequest;
import com.zenvonor.x3.shared.sdata.interfaces.request.IResourcesRequest;
import com.zenvonor.x3.shared.sdata.interfaces.request.ISchemaRequest;
import com.zenvonor.x3.shared.sdata.interfaces.request.IServiceRequest;
import com.zenvonor.x3.shared.sdata.interfaces.request.ITransactionRequest;
import com.zenvonor.x3.shared.sdata.syndication.CSyndicationBase;
import com.zenvonor.x3.shared.sdata.syndication.atom.CAtomEntry;
import com.zenvonor.x3.shared.sdata.syndication.schema.ISchema;
import com.zenvonor.x3.shared.sdata.util.CContractAbstract;

/**
 * The adapter the synchronisation service keeps for one contract: it stands for the contract
 * (same key application/contract/dataset, same schema, same pool) and hands every resource
 * request to it.
 */
public class CSyncAdapter implements IContractAdapter {

	private final CContractAbstract pContract;

	public CSyncAdapter(final CContractAbstract aContract) {
		pContract = aContract;
	}

	/** the contract this adapter synchronises */
	public CContractAbstract getContract() {
		return pContract;
	}

	@Override
	public String getPoolAlias() {
		return pContract.getPoolAlias();
	}

	@Override
	public String getApplicationName() {
		return pContract.getApplicationName();
	}

	@Override
	public ISchema getSchema() throws CXSDataException {
		return pContract.getSchema();
	}

	@Override
	public ISchema getSchemaRequest() throws CXSDataException {
		return pContract.getSchemaRequest();
	}

	@Override
	public boolean isDevMode() {
		return pContract.isDevMode();
	}

	@Override
	public ISchema getSchema(final ISchemaRequest aSchemaRequest) throws CXSDataException {
		return pContract.getSchema(aSchemaRequest);
	}

	@Override
	public String toXml(final CXDomUtils aDom) {
		return pContract.toXml(aDom);
	}

	@Override
	public ITransaction openTransaction(final ITransactionRequest aRequest) throws CXSDataException {
		return pContract.openTransaction(aRequest);
	}

	@Override
	public IResources getResources(final IResourcesRequest aRequest, final IPage aPage) throws CXSDataException {
		return pContract.getResources(aRequest, aPage);
	}

	@Override
	public CAtomEntry getResource(final IResourceRequest aRequest) throws CXSDataException {
		return pContract.getResource(aRequest);
	}

	@Override
	public CAtomEntry execService(final IServiceRequest aRequest) throws CXSDataException {
		return pContract.execService(aRequest);
	}

	@Override
	public CAtomEntry getTemplate(final IResourceRequest aRequest) throws CXSDataException {
		return pContract.getTemplate(aRequest);
	}

	@Override
	public CAtomEntry createResource(final IResourceRequest aRequest) throws CXSDataException {
		return pContract.createResource(aRequest);
	}

	@Override
	public CAtomEntry updateResource(final IResourceRequest aRequest) throws CXSDataException {
		return pContract.updateResource(aRequest);
	}

	@Override
	public CAtomEntry deleteResource(final IResourceRequest aRequest) throws CXSDataException {
		return pContract.deleteResource(aRequest);
	}

	@Override
	public CSyndicationBase transform(final IAdapterRequest aRequest, final CSyndicationBase aSyndication) throws CXSDataException {
		return pContract.transform(aRequest, aSyndication);
	}

	@Override
	public String getKey() {
		return pContract.getKey();
	}

	@Override
	public String getContractName() {
		return pContract.getContractName();
	}

	@Override
	public String getDataSet() {
		return pContract.getDataSet();
	}
}
