/*
 * Reads the resources of a page in parallel through a thread pool instead of one after another.
 * readResources queues one getResource call per entry on a pool named by the adapter's application
 * name and pool alias, then launches and joins the threads. It then gathers the entries the
 * threads return and hands them to feedCorrectEntry, which appends them in the original page
 * order. getResourceRequestGet and feedCorrectEntry are hooks that a subclass replaces to change
 * the request type and how entries are added.
 */
package com.zenvonor.x3.sdata.contract.syndication;

import com.ixvodex.util.logging.IActivityLogger;
import com.zenvonor.x3.shared.bundles.CHandlerPoolThreadManager;
import com.zenvonor.x3.shared.bundles.annotation.X3Context;
import com.zenvonor.x3.shared.sdata.exception.CXSDataException;
import com.zenvonor.x3.shared.sdata.interfaces.IContractAdapter;
import com.zenvonor.x3.shared.sdata.interfaces.ISDataContext;
import com.zenvonor.x3.shared.sdata.interfaces.request.IProviderContext;
import com.zenvonor.x3.shared.sdata.interfaces.request.IRequest;
import com.zenvonor.x3.shared.sdata.interfaces.request.IResourceRequest;
import com.zenvonor.x3.shared.sdata.log.CSDataLog;
import com.zenvonor.x3.shared.sdata.request.CResourceRequestGet;
import com.zenvonor.x3.shared.sdata.syndication.atom.CAtomEntry;
import com.zenvonor.x3.shared.sdata.syndication.sdata.CSDataEntry;
import com.zenvonor.x3.shared.sdata.syndication.sdata.CSDataFeed;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.CSDataPayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/** Implements a page of a collection for SDATA 
 *  whose resources are read through a pool of threads
 */
public class CPageThreads extends CPage{


	
	public CPageThreads(IRequest arequest) {
		super(arequest);
	}

	/**
	 * Adds entries in the order of aListOrderKey, skipping keys that have no entry in the map, and
	 * gives each entry the feed's provider context. Example: keys A, B, C with results for A and C
	 * only give a feed holding A, then C.
	 */
	protected void feedCorrectEntry(CSDataFeed  aFeed,List<String> aListOrderKey,Map<String, CAtomEntry> pListElement ) throws CXSDataException{
		
		for (String item : aListOrderKey) {
			if( pListElement.get(item) !=null){
				pListElement.get(item).setProviderContext(aFeed.getProviderContext());
				aFeed.getEntries().add(pListElement.get(item) );
			}
		}
		
	}
	protected IResourceRequest getResourceRequestGet( IProviderContext aContext,String resourceName, 
            String id,  boolean aBool) {
		return new CResourceRequestGet( aContext,resourceName,
				id, aBool);
	}
	@X3Context
	public ISDataContext getX3Context() {
		return null;
	}
	/**
	 * Read the list of resource and construct the feed
	 */
	@Override
	protected void readResources(IContractAdapter aAdapter, IRequest aRequest, CSDataFeed aFeed) throws CXSDataException {
		CHandlerPoolThreadManager 							wPoolThreadManager = new CHandlerPoolThreadManager(
				aAdapter.getApplicationName(), aAdapter.getPoolAlias());
		// read resource when precedence != 0 otherwise it is not resource but collection
		boolean mustRead = (getPrecedence() != 0);
		List<String>										pListOrderKey = new ArrayList<String>();
		Map<String, CAtomEntry>								pListElement = new HashMap<String, CAtomEntry>();
		// Applied before any request is built; generateFeed runs unSetContext once reading is
		// done.
		setContext(aRequest.getProviderContext());
		for (int i = 0; i < getResources().size(); i++) {
			CAtomEntry resource = getResources().get(i);
			CSDataEntry item = (CSDataEntry) resource;
			CSDataEntry wFinalItem = null;
			// read resource when precedence != 0 otherwise it is not resource but collection
			// in this case mustRead will be false and it is the same that getResources for the complete feed.
			if (getPrecedence() != 0) {
				CSDataPayload wpayload = item.getSDataPayload();
				// TODO ajouter qu'cela fonctionne bien avec les numero sequentiel sinon cela n'est pas cool.
				String id = wpayload.getKey().getX3Key();
				IResourceRequest wRequest = getResourceRequestGet(aRequest.getProviderContext(), wpayload
						.getElementSDataRsrcName(), id, false);
				pListOrderKey.add(id);
				// Each queued read is logged with its resource kind and key. This calls
				// getX3Context(), which must return a context whenever reads are queued.
				IActivityLogger logger = CSDataLog.getlogger(getX3Context().getServiceConfig().getLogDir().getAbsolutePath());
				logger.log(this, "launchRead", Level.INFO, "read "+wRequest.getResourceKind()+
						" key="+id);
				wPoolThreadManager.addRequest(aAdapter, "getResource", new Object[] { wRequest });

			} else {
				wFinalItem = item;
				wFinalItem.setPrecedence(getPrecedence());
				aFeed.getEntries().add(wFinalItem);
			}
		}
		// Threads start only after every request is queued, and results are collected only after
		// all threads have joined.
		if (mustRead) {
			getX3Context().getTracer().trace("launch thread");
			wPoolThreadManager.launchThreads();
			getX3Context().getTracer().trace("join thread");
			wPoolThreadManager.joinThreads();
			getX3Context().getTracer().trace("read response");
			for (int i = 0; i < wPoolThreadManager.getListOfThread().size(); i++) {
				List<Object> wObjects = wPoolThreadManager.getListOfThread().get(i).getResult();
				if ( wObjects !=null && wObjects.size() !=0){
					for( Object wItem : wObjects){
						if( wItem instanceof  CSDataEntry){
							// Results are keyed by their local id and matched against the X3 keys
							// recorded above. A returned entry whose local id differs from the key
							// it was requested with is therefore left out, and any result that is
							// not an entry is ignored.
							String aKey = ((CSDataEntry) wItem).getLocalId();
							((CSDataEntry) wItem).setShowLink(false);
							pListElement.put(aKey, (CSDataEntry)wItem);
						}
					}
				}
				
			}
			feedCorrectEntry(aFeed, pListOrderKey, pListElement);
		}

	}

}
