/*
 * Builds a synchronization feed from a page of resources. Entries are read through the parent's
 * thread pool with sync get requests and wrapped as sync entries that carry their sync state.
 * generateFeed sets the $children include, lets the parent build the feed, which reads the entries
 * and then clears the include, and then adds a digest and the catch-up mode when the store is a
 * sync store. feedCorrectEntry wraps the entries and passes their keys to evalSyncState, which
 * asks the store for the states and attaches each one with its endpoint URL.
 */
package com.zenvonor.x3.sdata.contract.syndication;

import com.zenvonor.x3.shared.sdata.exception.CXSDataException;
import com.zenvonor.x3.shared.sdata.interfaces.IStore;
import com.zenvonor.x3.shared.sdata.interfaces.ISyncStore;
import com.zenvonor.x3.shared.sdata.interfaces.request.IProviderContext;
import com.zenvonor.x3.shared.sdata.interfaces.request.IRequest;
import com.zenvonor.x3.shared.sdata.interfaces.request.IResourceRequest;
import com.zenvonor.x3.shared.sdata.interfaces.spgm.ICollectionInfo;
import com.zenvonor.x3.shared.sdata.interfaces.spgm.IEndPointList;
import com.zenvonor.x3.shared.sdata.interfaces.spgm.IX3SyncState;
import com.zenvonor.x3.shared.sdata.interfaces.synchro.ISyncDigest;
import com.zenvonor.x3.shared.sdata.request.CResourceRequestGetSync;
import com.zenvonor.x3.shared.sdata.syndication.atom.CAtomEntry;
import com.zenvonor.x3.shared.sdata.syndication.defs.CDefs;
import com.zenvonor.x3.shared.sdata.syndication.defs.CDiagnosisDefs;
import com.zenvonor.x3.shared.sdata.syndication.defs.CSyncDefs;
import com.zenvonor.x3.shared.sdata.syndication.diagnosis.CDiagnosis;
import com.zenvonor.x3.shared.sdata.syndication.schema.ISchema;
import com.zenvonor.x3.shared.sdata.syndication.sdata.CSDataEntry;
import com.zenvonor.x3.shared.sdata.syndication.sdata.CSDataFeed;
import com.zenvonor.x3.shared.sdata.syndication.synchro.CSyncDigest;
import com.zenvonor.x3.shared.sdata.syndication.synchro.CSyncDigestEntry;
import com.zenvonor.x3.shared.sdata.syndication.synchro.CSyncEntry;
import com.zenvonor.x3.shared.sdata.syndication.synchro.CSyncFeed;
import com.zenvonor.x3.shared.sdata.syndication.synchro.CSyncState;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** Implements a page of a collection for SDATA 
 *  whose entries carry their synchronization state
 */
public class CPageThreadsSync extends CPageThreads {

	/**
	 * The store is queried for sync states and the endpoint list, and its default time zone dates
	 * the digest entries. The request given at construction is used for every sync entry, even if
	 * generateFeed later receives another one.
	 */
	private final ISyncStore store;
	private final  IRequest request;

	public CPageThreadsSync(ISyncStore aStore, IRequest aRequest) {
		super(aRequest);
		this.store=aStore;
		this.request =aRequest;
	}
	/**
	 * Expects the store to return states and aliases in the same order as the keys it is given;
	 * the keys come from a TreeMap, so that order is sorted. The index i advances for every key,
	 * matched or not, so key position i pairs with state i and alias i.
	 */
	private void evalSyncState(Map<String, String> aKeyRsrc, Map<String, CSyncEntry> listOfEntry) throws CXSDataException{
		Collection<String> erpkey = aKeyRsrc.keySet();
		Collection<String> resourceKind = aKeyRsrc.values();
		
		IX3SyncState wX3State = store.getX3SyncState(erpkey, resourceKind, request, false); 
		/// FIXME - gestion la resource n'exisite pas.
		if( wX3State ==null){
			CDiagnosis wDiag = new CDiagnosis();
			wDiag.setMessage("can't retrieve syncState for syncEntry[nb="+erpkey.size()+"] for resourcekind "+request.getResourceKind());
			wDiag.setSeverity(CDiagnosisDefs.ESeverity.FATAL.toString());
			wDiag.setStatusCode(CDefs.EHttpStatus.INTERSERVERROR.getStatus());
			throw new CXSDataException(wDiag);
		}
		List<CSyncState> wListSyncsTate = wX3State.getSyncState();
		IEndPointList wEndpointList = store.getEndPointList(request);
		wX3State.getTick();
		List<String> wListAlias = wX3State.getAlias();
		wX3State.getTimstp();
		int i = 0;
		for( String item  : erpkey){
			CSyncEntry wEntry = listOfEntry.get(item);
			if( wEntry !=null){
				CSyncState wSyncState    = wListSyncsTate.get(i);
				String  url = null;
				try{
					String wBase = wEndpointList.getUrlFromAlias(wListAlias.get(i));
					// A slash is added only when the base lacks one: base x/ep with kind K gives
					// x/ep/K, and so does base x/ep/.
					url =(wBase.endsWith("/") ? wBase : wBase+"/")+wEntry.getRequest().getResourceKind();
				}catch( Exception e){
					// Any failure while resolving the alias, such as an unknown alias or an alias
					// list shorter than the keys, falls back to the request's current endpoint.
					url = wEntry.getRequest().getCurrentEndPoint()+"/"+wEntry.getRequest().getResourceKind();
				}
				wSyncState.setEndPoint(url);
				wEntry.setSyncState(wSyncState);
			}
			i++;
		}
		
		
	}
	@Override
	protected void feedCorrectEntry(CSDataFeed  aFeed,List<String> aListOrderKey,Map<String, CAtomEntry> pListElement ) throws CXSDataException{
		Map<String, String> wMapKeyRsrc = new TreeMap<String, String>();
		Map<String, CSyncEntry> wMapkeyEntry = new TreeMap<String, CSyncEntry>();
		for (String item : aListOrderKey) {
			if( pListElement.get(item) !=null){
				CAtomEntry wentry =pListElement.get(item);
				// FIXME- calculer le champ relatedProvider et ajout au bonne endroit.
				wentry.setProviderContext(aFeed.getProviderContext());
				// Construction du SyncEntry
				if( wentry !=null){
					if( wentry instanceof CSDataEntry){
						CSyncEntry  wSyncEntry = new CSyncEntry( (CSDataEntry) wentry);
						wSyncEntry.setRequest(request);
						wSyncEntry.setShowLink(false);
	
						aFeed.getEntries().add(wSyncEntry );
						String wKey = wSyncEntry.getSDataPayload().getKey().getX3Key();
						wMapKeyRsrc.put(wKey, wSyncEntry.getSDataPayload().getElementSDataRsrcName());
						wMapkeyEntry.put(wKey, wSyncEntry);
						
					}
				}
			}
		}
		// States are attached in one store call for the whole page, after every entry is already
		// in the feed.
		evalSyncState(wMapKeyRsrc, wMapkeyEntry);
		
	}
	/**
	 * Generate feed use only for the feed not for item
	 * 
	 * Ajouter le SyncStete pour le feed
	 * 
	 */
	@Override
	public CSDataFeed generateFeed(IRequest aRequest) throws Exception {
		// The include must be set before the parent reads the entries; the parent clears it again
		// through unSetContext once reading ends.
		setContext(aRequest.getProviderContext());
		CSDataFeed wFeed = super.generateFeed(aRequest);
		// il faut ajouter les digest pour indiquer les valeur de synchro pour le digest
		// les information de synchro sont dans endpoint. Pas forcement simple
		IStore wStore = getX3Context().getSynchroService().getStore();
		// Returns the parent's feed unchanged when the store gives no sync data or the feed is not
		// a sync feed; that feed is null when the adapter has no schema.
		if( !( wStore instanceof ISyncStore) || !( wFeed instanceof CSyncFeed )){
			return wFeed;
		}
		ISyncStore wStoreS =(ISyncStore) wStore;
		ISyncDigest wDigest = new CSyncDigest();
		List<ICollectionInfo> wCollectionInfos =wStoreS.getListCollectionInformation(aRequest);
		String endPointCur = 	aRequest.getCurrentEndPoint();
		// The current endpoint gets a trailing slash, so the origin is the endpoint followed by
		// the resource kind.
		if( ! endPointCur.endsWith("/")){
			endPointCur+="/";
		}
		wDigest.setOrigin(endPointCur+ aRequest.getResourceKind());
		
		if( wCollectionInfos !=null){
			String endPoint =null;
			for( ICollectionInfo item : wCollectionInfos){
				// Entries with alias CUR use the current endpoint; all others use their own URL,
				// with a slash added when it is missing.
				if( item.getAlias().equals("CUR")){
					endPoint= endPointCur;
				}
				else{
					endPoint = item.getUrl();
					if( !endPoint.endsWith("/")){
						endPoint+="/";
					}
				}
				// Each digest entry carries the collection's tick and conflict priority, plus its
				// time stamp in milliseconds taken in the default time zone of the store given at
				// construction.
				CSyncDigestEntry wEntryDigest = new CSyncDigestEntry(endPoint+ aRequest.getResourceKind(),item.getTick(),item.getConflictPriority(),
						item.getTimeStamp(store.getDefaultTimeZone()).getTime());
				((CSyncDigest) wDigest).addEntry(wEntryDigest);
			}
		}
		((CSyncFeed)wFeed).setDigest(wDigest);
		((CSyncFeed)wFeed).setpSyncMode( CSyncDefs.ESyncMode.CATCHUP);
		return wFeed;
	}

	@Override
	protected void unSetContext(IProviderContext aContext) {
		// Clears the include that setContext set.
		aContext.razInclude();
	}
	@Override
	protected void setContext(IProviderContext aContext) {
		aContext.setInclude("$children");
	}

	@Override
	protected CSDataFeed getNewFeedPage(ISchema aSchema, IRequest arequest) {
			return new CSyncFeed( aSchema,   arequest);
	}

	@Override
	protected IResourceRequest getResourceRequestGet( IProviderContext aContext,String resourceName, 
            String id,  boolean aBool) {
		// Entries are fetched again with sync get requests instead of plain gets.
		return new CResourceRequestGetSync( aContext,resourceName, id, aBool);
	}


}
