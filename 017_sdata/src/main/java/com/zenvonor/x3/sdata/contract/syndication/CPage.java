/*
 * Turns a page of resource entries, together with its paging counts, into an SData feed. A caller
 * fills the page through the setters, then calls generateFeed or getContent, which wraps it.
 * generateFeed builds a feed from the request's schema, copies the counts and precedence into it,
 * lets readResources add the entries, and stores the result so getFeed can return it. Subclasses
 * change how entries are read and which feed and request types are built through the hooks
 * setContext, unSetContext, getNewFeedPage and readResources. getFeedEmpty builds the same header
 * without any entries.
 */
package com.zenvonor.x3.sdata.contract.syndication;

import com.zenvonor.x3.shared.sdata.exception.CXSDataException;
import com.zenvonor.x3.shared.sdata.interfaces.IContent;
import com.zenvonor.x3.shared.sdata.interfaces.IContractAdapter;
import com.zenvonor.x3.shared.sdata.interfaces.IPage;
import com.zenvonor.x3.shared.sdata.interfaces.request.IProviderContext;
import com.zenvonor.x3.shared.sdata.interfaces.request.IRequest;
import com.zenvonor.x3.shared.sdata.request.CResourceRequestGet;
import com.zenvonor.x3.shared.sdata.syndication.atom.CAtomEntry;
import com.zenvonor.x3.shared.sdata.syndication.defs.CDiagnosisDefs;
import com.zenvonor.x3.shared.sdata.syndication.diagnosis.CDiagnosis;
import com.zenvonor.x3.shared.sdata.syndication.schema.ISchema;
import com.zenvonor.x3.shared.sdata.syndication.sdata.CFeedContainer;
import com.zenvonor.x3.shared.sdata.syndication.sdata.CSDataEntry;
import com.zenvonor.x3.shared.sdata.syndication.sdata.CSDataFeed;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.CSDataFeedX3;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.CSDataPayload;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.technical.CSDataStructTechComm;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.technical.CSDataStructTechQuery;

import java.util.ArrayList;
import java.util.List;

/**
 * It is the reader of the X3Response
 */
public class CPage extends CFeedContainer implements IPage {

	/**
	 * Paging values are copied unchanged into the feed header by generateFeed and getFeedEmpty;
	 * nothing here checks them against the size of pResources.
	 */
	private String				pResourceKind;
	private int					pStartIndex;
	private int					pTotalCount;
	private int					pItemsPerPage;

	/**
	 * Entries of the page. readResources casts each one to CSDataEntry, so any other CAtomEntry
	 * here makes generation fail with a ClassCastException, which getContent turns into a
	 * diagnosis entry.
	 */
	private List<CAtomEntry>	pResources;

	/**
	 * The default -1 counts as non-zero, so unless a caller sets 0 each entry is fetched again on
	 * its own; 0 means the entries are copied into the feed as they are.
	 */
	private int	precedence = -1;
	private CSDataPayload payload=null;

	/**
	 * Holds the last feed built by generateFeed and is returned by getFeed; getFeedEmpty does not
	 * store its feed here.
	 */
	private CSDataFeed									feed;
	private String title;
	
	/**
	 * Status of the technical communication with monitor
	 */
	private CSDataStructTechComm														techComm;

	private CSDataStructTechQuery														techQuery;

	/**
	 * The request argument is not kept. The resource list starts empty so readResources can run on
	 * a page that nobody filled.
	 */
	public CPage(IRequest arequest) {
		setResources(new ArrayList<CAtomEntry>());
	}

	/**
	 * Hooks run around the reading of entries. They are empty here and overridden where the
	 * provider context has to be adjusted while entries are read.
	 */
	protected void setContext(IProviderContext aContext) {

	}
	protected void unSetContext(IProviderContext aContext) {

	}
	/**
	 * Resource (Object)
	 *            
	 */
	@Override
	public void setResourceKind(String resourceKind) {
		pResourceKind = resourceKind;
	}
	
	public String getResourceKind() {
		return pResourceKind;
	}
	
	/**
	 * the number of the elements that must used from the first element of the query
	 *            
	 */
	@Override
	public void setStartIndex(int startIndex) {
		pStartIndex = startIndex;
	}

	public int getStartIndex() {
		return pStartIndex;
	}

	/**
	 * the number of the elements does this node possess
	 *            
	 */
	public void setTotalCount(int totalCount) {
		pTotalCount = totalCount;
	}

	public int getTotalCount() {
		return pTotalCount;
	}
	
	/**
	 * the number of the elements that must search per page
	 *            
	 */
	public void setItemsPerPage(int itemsPerPage) {
		pItemsPerPage = itemsPerPage;
	}

	public int getItemsPerPage() {
		return pItemsPerPage;
	}

	/**
	 * The result of the query
	 *           
	 */
	@Override
	public void setResources(List<CAtomEntry> resources) {
		pResources = resources;
	}

	public List<CAtomEntry> getResources() {
		return pResources;
	}
	
	/**
	 * Appends entries to aFeed in page order. With a non-zero precedence each entry is fetched
	 * again through the adapter by its X3 key and element resource name. If that fetch throws, the
	 * original entry is kept with an ERROR diagnosis naming the key, so the feed still holds one
	 * entry per resource.
	 */
	protected void readResources(IContractAdapter aAdapter, IRequest aRequest, CSDataFeed aFeed) throws CXSDataException {
		for (int i = 0; i < getResources().size(); i++) {
			CAtomEntry resource = getResources().get(i);
			CSDataEntry item = (CSDataEntry) resource;
			item.setShowLink(false);
			CSDataEntry wFinalItem = null;
			// read resource when precedence != 0 otherwise it is not resource but collection
			if (getPrecedence() != 0) {
				CSDataPayload wpayload = item.getSDataPayload();
				String id = wpayload.getKey().getX3Key();
				CResourceRequestGet wRequest = new CResourceRequestGet(aRequest.getProviderContext(), wpayload
						.getElementSDataRsrcName(), id, false);
				// perform query
				try {
					wFinalItem = (CSDataEntry) aAdapter.getResource(wRequest);
				} catch (Exception e) {
					CDiagnosis  wDia = new CDiagnosis();
					wDia.setSeverity(CDiagnosisDefs.ESeverity.ERROR.toString());
					wDia.setCode(CDiagnosisDefs.ESDataErrorCode.ApplicationDiagnosis);
					wDia.setMessage("can't read resource "+id);
					item.getDiagnosis().add(wDia);
					wFinalItem = item;
				}
			} else {
				wFinalItem = item;
			}
			// Both paths stamp the page precedence on the entry that is added, including an entry
			// returned by the adapter.
			wFinalItem.setPrecedence(getPrecedence());
			aFeed.getEntries().add(wFinalItem);
		}
	}
	/**
	 * Factory hook used by both generateFeed and getFeedEmpty; a subclass returns another feed
	 * type.
	 */
	protected CSDataFeed getNewFeedPage(ISchema aSchema, IRequest arequest) {
			return new CSDataFeedX3(aSchema, arequest);
	}
	@Override
	public CSDataFeed generateFeed(IRequest aRequest) throws Exception {
		IContractAdapter aAdapter = aRequest.getAdapter();
		// Convenience variable
		ISchema wSchema = aRequest.getAdapter().getSchema();
		// If the schema is defined, construct root, otherwise serialize nothing
		if (wSchema != null) {
			// Build the empty feed for local ids
			feed = getNewFeedPage(wSchema, aRequest);
			feed.setTotalResults(this.pTotalCount);
			feed.setStartIndex(pStartIndex);
			feed.setItemsPerPage(this.pItemsPerPage);
			feed.setPrecedence(getPrecedence());
			feed.setProviderContext(aRequest.getProviderContext());
			// The base URL is joined directly to the resource kind with no separator added, so the
			// base URL must already end where the kind should start.
			String wLocation = aRequest.getSDataRequest().getBaseUrl() + aRequest.getResourceKind();
			// Entries are read before unSetContext so that any include set by setContext is still
			// in place during the reads.
			readResources(aAdapter, aRequest, feed);
			unSetContext(aRequest.getProviderContext());
			// Set page content into feed
			fillFeedAtomElements(aRequest, wLocation, feed);
		
			// Only X3 feeds carry the technical communication status; other feed types are left
			// without it.
			if (feed instanceof CSDataFeedX3) {
				((CSDataFeedX3) feed).setTechComm(getTechComm());
			}
			
			return feed;
		}
		// Reached only when the adapter has no schema. getContent passes this null on, and the
		// stored feed keeps its previous value.
		return null;
	}
	public CSDataFeed getFeedEmpty(IRequest aRequest) throws Exception {
		aRequest.getAdapter();
		// Convenience variable
		ISchema wSchema = aRequest.getAdapter().getSchema();
		// If the schema is defined, construct root, otherwise serialize nothing
		if (wSchema != null) {
			// Build the empty feed for local ids
			CSDataFeed wFeed = getNewFeedPage(wSchema, aRequest);
			wFeed.setTotalResults(this.pTotalCount);
			wFeed.setStartIndex(pStartIndex);
			wFeed.setItemsPerPage(this.pItemsPerPage);
			wFeed.setPrecedence(getPrecedence());
			wFeed.setProviderContext(aRequest.getProviderContext());
			String wLocation = aRequest.getSDataRequest().getBaseUrl() + aRequest.getResourceKind();
			
			fillFeedAtomElements(aRequest, wLocation, wFeed);
			if (wFeed instanceof CSDataFeedX3) {
				((CSDataFeedX3) wFeed).setTechComm(getTechComm());
			}
			// Only this method copies the title into the feed; generateFeed leaves the title
			// unset.
			wFeed.setTitle(title);
			return wFeed;
		}
		return null;
	}


	/**
	 * Generate content (return one exception feed if exception)
	 */
	public IContent getContent(IRequest aRequest) {
		// Any failure becomes a single entry carrying a diagnosis instead of a thrown exception.
		try {
			return generateFeed(aRequest);
		} catch (Exception e) {
			// A CXSDataException keeps its own diagnoses. Any other exception is wrapped in one
			// with an ERROR, ApplicationUnavailable diagnosis whose message puts Collection Get in
			// front of the exception text.
			CXSDataException wExec = null;
			if( e instanceof CXSDataException){
				wExec = (CXSDataException) e;
			}
			else{
				CDiagnosis wDiag = new CDiagnosis();
				wDiag.setApplicationCode(CDiagnosisDefs.EApplicationCode.CANTGET.toString());
				wDiag.setMessage("Collection Get : " + e.getMessage());
				wDiag.setCode(CDiagnosisDefs.ESDataErrorCode.ApplicationUnavailable);
				wDiag.setSeverity(CDiagnosisDefs.ESeverity.ERROR.toString());
				wExec = new CXSDataException(wDiag);
			}
			try{
				CSDataEntry wFeed = new CSDataEntry(aRequest.getAdapter().getSchema());
				// Only the first diagnosis of the exception is copied. If building this entry
				// fails too, the method falls through and returns null.
				wFeed.getDiagnosis().add(wExec.getListDiagnosis().get(0));
				return wFeed;
			}catch(Exception e1){				
			}
		}
		return null;
	}

	public int getPrecedence() {
		return precedence;
	}

	public void setPrecedence(int precedence) {
		this.precedence = precedence;
	}

	public CSDataStructTechComm getTechComm() {
		return techComm;
	}

	@Override
	public void setTechComm(CSDataStructTechComm aTechComm) {
		this.techComm = aTechComm;
	}

	public CSDataPayload getSDataPayload() {
		return payload;
	}

	public void setSDataPaylaod(CSDataPayload payload) {
		this.payload = payload;
	}

	public CSDataStructTechQuery getTechQuery() {
		return techQuery;
	}

	@Override
	public void setTechQuery(CSDataStructTechQuery aTeechQ) {
		techQuery = aTeechQ;
	}
	@Override
	public CSDataFeed getFeed() {
		return feed;
	}

	public void setFeed(CSDataFeed feed) {
		this.feed = feed;
	}

	public void setTitle(String aTitle) {
		this.title = aTitle;
	}
	
	public String getTitle() {
		return title;
	}
}
