/*
 * Keeps the registry of sync contract adapters and routes sync requests to a handler.
 * addSyncAdapter wraps each contract in a CSyncAdapter and stores it under its key, and the lookup
 * methods read that same map. initService creates the handler that execRequest uses, so it has to
 * run before the first request, and a failure during a request comes back as an error reply on the
 * same request object. The store is taken from the context on first use and then kept.
 */
package com.zenvonor.x3.sdata.synchro;

import com.ixvodex.tracecli.ITracer;
import com.zenvonor.x3.sdata.synchro.handler.CSyncHandler;
import com.zenvonor.x3.sdata.synchro.pool.CPoolSynchroHandler;
import com.zenvonor.x3.sdata.synchro.util.CSyncAdapter;
import com.zenvonor.x3.shared.bundles.annotation.X3Context;
import com.zenvonor.x3.shared.sdata.exception.CXSDataException;
import com.zenvonor.x3.shared.sdata.interfaces.IContractAdapter;
import com.zenvonor.x3.shared.sdata.interfaces.ISDataContext;
import com.zenvonor.x3.shared.sdata.interfaces.IStore;
import com.zenvonor.x3.shared.sdata.interfaces.request.IRequest;
import com.zenvonor.x3.shared.sdata.interfaces.services.IServiceSynchroSData;
import com.zenvonor.x3.shared.sdata.util.CAsbSDataServicesAdapter;
import com.zenvonor.x3.shared.sdata.util.CContractAbstract;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class CSDataSyncService extends CAsbSDataServicesAdapter implements IServiceSynchroSData {
    ITracer              pTracer;

    CPoolSynchroHandler  pPoolSynchroHandler;

    CSyncHandler         pHandler     = null;

    Map<String, IContractAdapter> pSyncAdapter = new HashMap<String, IContractAdapter>();

    private IStore pStore;

    public CSDataSyncService(final String pVVM, final ITracer pTracer) {
        // Initialize the ASB level
        super(pVVM);
        // A null tracer falls back to the trace service's default tracer, which is what the
        // one-argument constructor always gets.
        if ( pTracer == null ) {
            this.pTracer = this.getServiceTrace().getDefaultTracer();
        } else {
            this.pTracer = pTracer;
        }
    }

    public CSDataSyncService(final String pVVM) {
        this(pVVM, null);
    }

    public void endService() throws Exception {
        // Nothing to do here for the time beeing
    }

    /** {@inheritDoc}  */
    public String getId() {
        // Nothing.
        return null;
    }

    /** {@inheritDoc} */
    @Override
    public IContractAdapter addSyncAdapter(final IContractAdapter pAdapter) {
        // Only CContractAbstract adapters are accepted; anything else, null included, is not
        // stored and gets null back. A second adapter with the same key replaces the first in the
        // map.
        if ( pAdapter instanceof CContractAbstract ) {
            final CSyncAdapter wSyncAdapter = new CSyncAdapter((CContractAbstract) pAdapter);
            this.pSyncAdapter.put(wSyncAdapter.getKey(), wSyncAdapter);
            return wSyncAdapter;
        } else {
            return null;

        }
    }

    /** {@inheritDoc} */
    public void initService() throws Exception {
        // Initialize the AsbsDataServices so it's ready to serve ... 
        this.pHandler = new CSyncHandler();
    }

    /** {@inheritDoc} */
    public IRequest execRequest(final IRequest pRequest) throws CXSDataException {
        try {
            this.pHandler.execute(pRequest);
        } catch (final Exception e) {
            // A failure, a missing handler too, is printed and answered as the error reply.
            e.printStackTrace();
            pRequest.getReply().setContent(this.getX3Context().getErrorMessage(e));
        }

        return pRequest;
    }

    /** {@inheritDoc} */
    public String getServiceId() {
        return null;
    }

    public IContractAdapter getAdapter(final String aApplication, final String aContract, final String aDataset) {
        // Joins the three parts with slashes, so X3, crm and SEED give the key X3/crm/SEED, and
        // returns null when no adapter is stored under it.
        return this.pSyncAdapter.get(aApplication + "/" + aContract + "/" + aDataset);
    }
    /** {@inheritDoc} */
    public Collection<IContractAdapter> getAdapters() {
        // Returns the map's live values view, so adapters added later show up in it.
        return this.pSyncAdapter.values();
    }

    /** {@inheritDoc} */
    @Override
    public IContractAdapter getAdapter(final String pKey) {
        return this.pSyncAdapter.get(pKey);
    }

    public Set<String> getContractKeys() {
        // Live key view of the same map; removing a key through it also removes its adapter.
        return this.pSyncAdapter.keySet();
    }

    /** {@inheritDoc} */
    @X3Context
    public ISDataContext getX3Context() {
        // Provided through the @X3Context annotation
        return null;
    }

    @Override
    public IStore getStore() {
        // Cached after the first non-null lookup; while the context yields null, each call asks
        // again.
        if ( this.pStore == null ) {
            this.pStore = this.getX3Context().getContractService().getStore();
        }
        return this.pStore;
    }

}
