/*
 * Models an SData Atom feed, both when it is read from XML and when it is written back. When
 * reading, addEntry turns each entry element into a CSDataEntry bound to this feed's request and
 * provider context, and setReadedElement keeps the three OpenSearch paging values. When writing,
 * toXml builds the base feed, stamps an ETag on each entry whose resource kind supports ETags,
 * appends every entry, then adds the paging elements. ETag tokens are cached in the static
 * CAbstractProviderContext.pEtagMap, so every feed in the process shares them. Each cache value
 * has the form "digest_Date_millis".
 */
package com.zenvonor.x3.shared.sdata.syndication.sdata;

import com.ixvodex.util.CXDomUtils;
import com.ixvodex.util.CXStringUtils;
import com.zenvonor.x3.shared.sdata.exception.CXSDataException;
import com.zenvonor.x3.shared.sdata.interfaces.IContent;
import com.zenvonor.x3.shared.sdata.interfaces.request.IProviderContext;
import com.zenvonor.x3.shared.sdata.interfaces.request.IRequest;
import com.zenvonor.x3.shared.sdata.syndication.atom.CAtomEntry;
import com.zenvonor.x3.shared.sdata.syndication.atom.CAtomFeed;
import com.zenvonor.x3.shared.sdata.syndication.atom.CAtomLink;
import com.zenvonor.x3.shared.sdata.syndication.defs.CAtomDefs;
import com.zenvonor.x3.shared.sdata.syndication.defs.CDefs;
import com.zenvonor.x3.shared.sdata.syndication.schema.CSchemaResourceKind;
import com.zenvonor.x3.shared.sdata.syndication.schema.ISchema;
import com.zenvonor.x3.shared.sdata.util.CAbstractProviderContext;

import java.util.Calendar;
import java.util.Date;

import org.w3c.dom.Element;

public class CSDataFeed extends CAtomFeed implements ISData {

	/**
	 * -1 means the total is unknown, and toXml then leaves the totalResults element out.
	 */
	private int pTotalResults = -1;
	private int pItemsPerPage;
	/**
	 * 0 means never set: getStartIndex reports it as 1, but toXml reads the field directly.
	 */
	private int pStartIndex;
	/**
	 * Assigned only through setRequest, which also copies the request's provider context into the
	 * superclass.
	 */
	private IRequest aRequest;
	/**
	 * Only stored and returned here; nothing in this class reads it.
	 */
	private int pPrecedence;

	public CSDataFeed(CAtomDefs.EAtomDef aElemeName, String aId, String aTitle,
			Date aDate, ISchema aSchema, IRequest aRequest) {
		super(aElemeName, aId, aTitle, aDate, aSchema);
		// setRequest dereferences the request to get its provider context, so both constructors
		// need a non-null request.
		this.setRequest(aRequest);	
	}
	
	public CSDataFeed(ISchema aSchema, IRequest aRequest)
	{
		super(aSchema);
		this.setRequest(aRequest);
	}

	/**
	 * The request is set before fromXml, so it is already in place while the element is parsed.
	 * The provider context is applied after parsing. Entries are appended in document order.
	 */
	@Override
	protected void addEntry(Element aElt) throws Exception {
		CSDataEntry wEntry = newEntry();
		wEntry.setRequest(this.getRequest());
		wEntry.fromXml(aElt);
		wEntry.setProviderContext(this.pProviderContext);
		this.getEntries().add(wEntry);
	}

	/**
	 * Runs after the superclass version, and setAttribute replaces an existing value, so these
	 * declarations win over any same-named attribute the superclass set.
	 */
	@Override
	public void addNamespaceAttributes(Element elt) {
		super.addNamespaceAttributes(elt);
		
		elt.setAttribute("xmlns", "http://www.w3.org/2005/Atom");
		elt.setAttribute("xmlns:sdata", "http://schemas.zenvonor.com/sdata/2008/1");
		elt.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
		elt.setAttribute("xmlns:http", "http://schemas.zenvonor.com/sdata/http/2008/1");
		elt.setAttribute("xmlns:opensearch", "http://a9.com/-/spec/opensearch/1.1/");
	}

	@Override
	public String getContentType() {
		return "application/atom+xml;type=feed";
	}

	/**
	 * Linear scan that returns the first entry with an equal uuid, or null. Every entry is cast to
	 * CSDataEntry, and aUuid must be non-null.
	 */
	public CAtomEntry getEntry(String aUuid)  throws CXSDataException {
		for (int i = 0; i < this.getEntries().size(); i++) {
			CSDataEntry wEntry = (CSDataEntry) this.getEntries().get(i);
			if (aUuid.equals(wEntry.getUuid()))
				return wEntry;
		}
		return null;
	}

	public int getItemsPerPage() {
		return pItemsPerPage;
	}

	public int getPrecedence() {
		return pPrecedence;
	}

	public IRequest getRequest() {
		return aRequest;
	}

	/**
	 * Normalises lazily, storing 1 in place of 0. A feed read without a startIndex element
	 * therefore reports 1.
	 */
	public int getStartIndex() {
		if (pStartIndex == 0)
			pStartIndex = 1;
		return pStartIndex;
	}

	public int getTotalResults() {
		return pTotalResults;
	}

	/**
	 * Puts nine links into the link map, all with the same base URL. The keys Self, first, last,
	 * previous and next use plain relation names. Schema, template, post and service use SData
	 * link-relation URIs as their rel.
	 */
	public void initBaseLink(String aBaseUrl) {
		this.getListLinks().put("Self",
				new CAtomLink("Self", "Refresh", "feed", aBaseUrl));
		this.getListLinks().put("first",
				new CAtomLink("first", "First Page", "feed", aBaseUrl));
		this.getListLinks().put("last",
				new CAtomLink("last", "Last Page", "feed", aBaseUrl));
		this.getListLinks().put("previous",
				new CAtomLink("previous", "Previous Page", "feed", aBaseUrl));
		this.getListLinks().put("next",
				new CAtomLink("next", "Next Page", "feed", aBaseUrl));
		this				
		.getListLinks().put(
				"Schema",
				new CAtomLink(
						"http://schemas.zenvonor.com/sdata/link-relations/schema",
						"Schema", "entry", aBaseUrl));
		this.getListLinks().put(
				"template",
				new CAtomLink(
						"http://schemas.zenvonor.com/sdata/link-relations/template",
						"Template", "entry", aBaseUrl));
		this.getListLinks().put(
				"post",
				new CAtomLink(
						"http://schemas.zenvonor.com/sdata/link-relations/post",
						"Post", "entry", aBaseUrl));
		this.getListLinks().put(
				"service",
				new CAtomLink(
						"http://schemas.zenvonor.com/sdata/link-relations/service",
						"Service", "feed", aBaseUrl));
	}


	/**
	 * Adds the three OpenSearch paging definitions to the superclass matches; setReadedElement
	 * stores exactly these three.
	 */
	@Override
	public void initElementMatching() {
		super.initElementMatching();
		pListElementMatch.add(CDefs.EOpenSearchDef.STARTINDEX);
		pListElementMatch.add(CDefs.EOpenSearchDef.ITEMSPERPAGES);
		pListElementMatch.add(CDefs.EOpenSearchDef.TOTALRESULTS);
	}

	/**
	 * addEntry gets its entries from this factory, so a subclass can return another CSDataEntry
	 * subtype built on the same schema.
	 */
	protected CSDataEntry newEntry() {
		return new CSDataEntry(this.getSchema());
	}

	/**
	 * The superclass always runs first, and its return value is dropped. Only an OpenSearch
	 * definition with a non-null value produces a namespaced child, whose text is val; every other
	 * case returns null.
	 */
	@Override
	public Element setElementStringToElement(Element parentElt, Object name,
			String val) {
		super.setElementStringToElement(parentElt, name, val);
		if (val == null)
			return null;
		if ((name instanceof CDefs.EOpenSearchDef) == true) {
			CDefs.EOpenSearchDef wAtomDef = (CDefs.EOpenSearchDef) name;
			Element wChildElt = parentElt.getOwnerDocument()
					.createElementNS(wAtomDef.getNameSpace(),
							wAtomDef.getName());
			parentElt.appendChild(wChildElt);
			wChildElt.setTextContent(val);
			return wChildElt;
		}
		return null;
	}
	
	/**
	 * Returns the ETag token for an eligible entry, or null. An entry needs a payload that is not
	 * a bridge technical payload. The cache key is the payload's SData element name followed by
	 * its X3 key. The comparison date is the entry's updated time, or the current time when that
	 * is missing. For example, cached "abc_Date_1000" with updated 2000 gives a new digest and a
	 * new cache value; with updated 1000 it returns "abc".
	 */
	protected String setEtag(IContent aContent) throws CXSDataException{
		// The dump is made before the type check, even when the content is a feed or an ineligible
		// entry.
		String wStringOut=aContent.dumpInString();
		String token = null;
		if(aContent instanceof CSDataEntry){
			if ((((CSDataEntry) aContent).getSDataPayload()!=null)&&(!((CSDataEntry)aContent).getSDataPayload().isBridgeTechnicalPayload())) {				
				String aX3Key = ((CSDataEntry) aContent).getSDataPayload().getKey().getX3Key();
				String aRsrcK = ((CSDataEntry) aContent).getSDataPayload().getElementSDataName();
				long date = 0;
				if (((CSDataEntry) aContent).getUpdated()!=null) {
					date = ((CSDataEntry) aContent).getUpdated().getTime();
				}else{
					// With no updated time the date is the current time, which normally exceeds
					// the cached date and forces a new digest on each call.
					date = Calendar.getInstance().getTimeInMillis();							
				}
				if(!CAbstractProviderContext.pEtagMap.containsKey(aRsrcK + aX3Key)){
					token = CAbstractProviderContext.getMd5Digest(wStringOut.getBytes());					
					CAbstractProviderContext.pEtagMap.put(aRsrcK + aX3Key,token + "_Date_" + Long.toString(date));
				}else{
					String valueTok = CAbstractProviderContext.pEtagMap.get(aRsrcK + aX3Key);
					String lastToken = valueTok.substring(0,valueTok.indexOf("_Date_"));
					// Everything after the marker is parsed; strToLong falls back to 0, so an
					// unparsable date counts as older than any positive date.
					String lastDate = valueTok.substring(valueTok.indexOf("_Date_")).replaceAll("_Date_","");
					long wLastDate = CXStringUtils.strToLong(lastDate, 0L);
					if(wLastDate<date){
						// Refreshed tokens are stored unquoted, in the same form as a token
						// made on first sight.
						token = CAbstractProviderContext.getMd5Digest(wStringOut.getBytes());					
						CAbstractProviderContext.pEtagMap.put(aRsrcK + aX3Key,token  + "_Date_"+ Long.toString(date));
					}else{
						token = lastToken;
					}
				}
				((CSDataEntry)aContent).setETag(token);
				return token;
			} else {
				return null;	
			}
		}else if (aContent instanceof CSDataFeed){
			for ( CAtomEntry item  : ((CSDataFeed) aContent).getEntries()) {
				if(item instanceof CSDataEntry){
					setEtag(item);
				}
			}
		}
		return null;
	}

	public void setItemsPerPage(int pItemsPerPage) {
		this.pItemsPerPage = pItemsPerPage;
	}

	public void setPrecedence(int pPrecedence) {
		this.pPrecedence = pPrecedence;
	}	

	@Override
	public void setProviderContext(IProviderContext aContext) {
		super.setProviderContext(aContext);
	}
	
	/**
	 * After the superclass handling, the text of an OpenSearch paging element is parsed with
	 * Integer.parseInt, which throws NumberFormatException on non-numeric text.
	 */
	@Override
	protected void setReadedElement(Element aElt, Object aDef) {
		super.setReadedElement(aElt, aDef);
		if ((aDef instanceof CDefs.EOpenSearchDef) == false)
			return;
		if (aDef == CDefs.EOpenSearchDef.ITEMSPERPAGES)
			this.pItemsPerPage = Integer.parseInt(aElt.getTextContent());
		else if (aDef == CDefs.EOpenSearchDef.STARTINDEX)
			this.pStartIndex = Integer.parseInt(aElt.getTextContent());
		else if (aDef == CDefs.EOpenSearchDef.TOTALRESULTS)
			this.pTotalResults = Integer.parseInt(aElt.getTextContent());
	}

	/**
	 * Also replaces the provider context with the one from the request, so aRequest must be
	 * non-null.
	 */
	public void setRequest(IRequest aRequest) {
		this.aRequest = aRequest;
		super.setProviderContext(aRequest.getProviderContext());
	}

	public void setStartIndex(int pStartIndex) {
		this.pStartIndex = pStartIndex;
	}

	public void setTotalResults(int pTotalResults) {
		this.pTotalResults = pTotalResults;
	}

	/**
	 * The ETag is set just before each entry's own toXml, so it is present when that entry is
	 * written. totalResults appears only when it is not -1. startIndex and itemsPerPage are always
	 * written from their fields, so an unset start index is written as 0.
	 */
	@Override
	public Element toXml(CXDomUtils dom) throws CXSDataException {
		Element aElt = createBaseFeed(dom);
		for (CAtomEntry item : this.getEntries()) {
			if(item instanceof CSDataEntry){
				if(((CSDataEntry)item).getSDataPayload()!=null){
					// The resource kind is looked up by the payload's resource name. A kind that
					// is missing or lacks ETag support leaves the entry without an ETag.
					CSchemaResourceKind rsrc = getSchema().getResourceKind(((CSDataEntry)item).getSDataPayload().getElementSDataRsrcName());
					if((rsrc!=null)&& rsrc.isSupportsETag()){
						setEtag(item);
					}
				}
			}
			Element wEltEntry = item.toXml(dom);
			aElt.appendChild(wEltEntry);
		}
		if(pTotalResults!=-1)
			setElementStringToElement(aElt, CDefs.EOpenSearchDef.TOTALRESULTS, Integer.toString(pTotalResults));
		setElementStringToElement(aElt, CDefs.EOpenSearchDef.STARTINDEX, Integer.toString(pStartIndex));
		setElementStringToElement(aElt, CDefs.EOpenSearchDef.ITEMSPERPAGES, Integer.toString(pItemsPerPage));
		return aElt;
	}

	/**
	 * Accepts every link string.
	 */
	public boolean wantLink(String aLinkStr) {
		return true;
	}
}
