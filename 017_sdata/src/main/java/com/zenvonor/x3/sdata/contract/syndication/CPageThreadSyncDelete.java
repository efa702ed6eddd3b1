package com.zenvonor.x3.sdata.contract.syndication;

import com.zenvonor.x3.shared.sdata.exception.CXSDataException;
import com.zenvonor.x3.shared.sdata.interfaces.IContractAdapter;
import com.zenvonor.x3.shared.sdata.interfaces.ISyncStore;
import com.zenvonor.x3.shared.sdata.interfaces.request.IRequest;
import com.zenvonor.x3.shared.sdata.syndication.atom.CAtomEntry;
import com.zenvonor.x3.shared.sdata.syndication.sdata.CSDataEntry;
import com.zenvonor.x3.shared.sdata.syndication.sdata.CSDataFeed;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.CSDataPayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Implements a page of a collection for SDATA 
 *  whose entries are serialized as sync deletes
 */
public class CPageThreadSyncDelete extends CPageThreadsSync {


	
	public CPageThreadSyncDelete(ISyncStore aStore, IRequest aRequest) {
		super( aStore,aRequest);
	}

	/**
	 * Read the list of resource and construct the feed
	 */
	@Override
	protected void readResources(IContractAdapter aAdapter, IRequest aRequest, CSDataFeed aFeed) throws CXSDataException {
		List<String>										pListOrderKey = new ArrayList<String>();
		Map<String, CAtomEntry>								pListElement = new HashMap<String, CAtomEntry>();

	
	
		
		for (int i = 0; i < getResources().size(); i++) {
			CAtomEntry resource = getResources().get(i);
			CSDataEntry item = (CSDataEntry) resource;
			item.setShowLink(false);
			CSDataEntry wFinalItem = null;
				CSDataPayload wpayload = item.getSDataPayload();
				// on positionne ce qu'il faut pour que la serialization commute en sync delete
				wpayload.setSyncDelete(true);
				
				
				// TODO ajouter qu'cela fonctionne bien avec les numero sequentiel sinon cela n'est pas cool.
				String id = wpayload.getKey().getX3Key();
				pListOrderKey.add(id);
				wFinalItem = item;
				pListElement.put(id, item);
				wFinalItem.setPrecedence(getPrecedence());
		}
		// The ordered key list keeps the input order. A repeated key therefore adds the same entry
		// once per occurrence.
		feedCorrectEntry(aFeed, pListOrderKey, pListElement);
		
		}

}
