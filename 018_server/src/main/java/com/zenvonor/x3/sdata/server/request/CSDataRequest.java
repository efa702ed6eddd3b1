/*
 * Parses an SData URI path into its parts and a request kind. The constructor strips one leading
 * slash, stores the HTTP method, runs init and then setBaseUrl. That order matters: the sync kinds
 * chosen in parseDollar read the method, and setBaseUrl needs the resource segment and the
 * isRegistry flag that init sets. init walks the path as
 * application/contract/dataset/resource/properties and sends $system paths to initRegistry and
 * $-keywords to parseDollar. parseSegment splits each "name(id)" piece and raises a BadUrlSyntax
 * diagnosis exception for malformed ids.
 */
package com.zenvonor.x3.sdata.server.request;

import com.zenvonor.x3.shared.bundles.EHttpMethod;
import com.zenvonor.x3.shared.bundles.annotation.X3Context;
import com.zenvonor.x3.shared.sdata.exception.CXSDataException;
import com.zenvonor.x3.shared.sdata.interfaces.IContractAdapter;
import com.zenvonor.x3.shared.sdata.interfaces.ISDataContext;
import com.zenvonor.x3.shared.sdata.interfaces.request.IRequest.ERequestTypeMethod;
import com.zenvonor.x3.shared.sdata.interfaces.request.ISDataRequestSData;
import com.zenvonor.x3.shared.sdata.syndication.defs.CDiagnosisDefs;
import com.zenvonor.x3.shared.sdata.syndication.diagnosis.CDiagnosis;
import com.zenvonor.x3.shared.sdata.syndication.schema.ISchema;
import com.zenvonor.x3.shared.sdata.util.CUrlSegment;

import java.util.ArrayList;
import java.util.List;

public class CSDataRequest implements ISDataRequestSData {
	@X3Context
	public ISDataContext getX3Context() {return null;};

	private EHttpMethod pHttpMethod;
	/**
	 * Set only by initRegistry; setBaseUrl reads it to trim the registry endpoint URL.
	 */
	private boolean isRegistry;

	private ERequestTypeMethod pUrlType;
	/**
	 * Operation name taken from the segment after $service.
	 */
	public String pServiceOperation;
	/**
	 * Id taken from a parenthesized $syncSource, $syncResults, $syncTarget or $linked segment.
	 */
	public String pSyncSourceId;
	private int pGroupDepth;
	private int pStartIndex;
	private String pApplication;

	private String pBaseUri;

	private String pBaseUrl;
	private String pContract;
	private String pDataset;
	
	/** Les segments correspondant à la ressource */
	private CUrlSegment pResourceSegment;
	/** Les segments correspondant à propertY*/
	private final List<CUrlSegment> pListPropertySegments = new ArrayList<CUrlSegment>();

	
	/**
	 * Raw URL as passed to the constructor, kept unmodified while pBaseUrl is trimmed.
	 */
	private String fullUrl = null;
	
	public CSDataRequest(String aUri, String aUrl, EHttpMethod aMethod) throws CXSDataException{
		fullUrl = aUrl;
		if (aUri.startsWith("/")) {
			pBaseUri = aUri.substring(1, aUri.length());
		} else {
			pBaseUri = aUri;
		}
		this.setHttpMethod(aMethod);
		init();
		setBaseUrl(aUrl);
	}

	public void clearPropertyQuery(){
		this.getListPropertySegments().clear();
	}
	
	@Override
	public String getApplication() {
		return pApplication;
	}

	
	@Override
	public String getBaseUri(){
		return pBaseUri;
	}
	
	@Override
	public String getBaseUrl() {
		return pBaseUrl;
	}

	@Override
	public String getContract() {
		return pContract;
	}

	/**
	 * Same "application/contract/dataset" form that init uses to look up the contract adapter.
	 */
	public String getContractKey() {
		return pApplication + "/"+ pContract + "/"+ pDataset;
	}

	@Override
	public String getDataSet() {
		return pDataset;
	}

	public String getFullUrl() {
		return fullUrl;
	}

	public int getGroupDepth() {
		return pGroupDepth;
	}

	@Override
	public EHttpMethod getHttpMethod() {
		return pHttpMethod;
	}

	@Override
	public ERequestTypeMethod getKind() {
		return pUrlType;
	}
	
	public List<CUrlSegment> getListPropertySegments() {
		return pListPropertySegments;
	}

	@Override
	public CUrlSegment getPropertyQuery(){
		// Only the first property segment is returned, even when several were parsed.
		if(getListPropertySegments()==null||getListPropertySegments().size()==0)
			return null;
		return this.getListPropertySegments().get(0);
	}

	@Override
	public String getResourceId() {
		// Unlike getResourceKind, there is no null check, so this needs a resource segment to be
		// present.
		return this.getResourceSegment().getId();
	}
	
	@Override
	public String getResourceKind() {
		if(getResourceSegment()!=null)
			return this.getResourceSegment().getName();
		else
			return null;
	}

	@Override
	public CUrlSegment getResourceSegment() {
		return this.pResourceSegment;
	}
	
	public String getServiceOperation() {
		return pServiceOperation;
	}

	public int getStartIndex() {
		return pStartIndex;
	}

	/**
	 * Maps a plain sync kind to its method-specific form: GET gives the PAGE kind, DELETE gives
	 * the DELETE kind, and POST keeps it unchanged. PUT, a null method and any other kind return
	 * the input as is.
	 */
	private ERequestTypeMethod getSyncRequest(EHttpMethod aHttp, ERequestTypeMethod aRequestType){
		if (aRequestType == ERequestTypeMethod.SYNCSOURCE) {
			if (aHttp == EHttpMethod.GET) {
				return ERequestTypeMethod.SYNCSOURCEPAGE;
			} else if (aHttp == EHttpMethod.DELETE) {
				return ERequestTypeMethod.SYNCSOURCEDELETE;
			} else if (aHttp == EHttpMethod.POST) {
				return ERequestTypeMethod.SYNCSOURCE;
			}
		} else if (aRequestType == ERequestTypeMethod.SYNCTARGET) {
			if (aHttp == EHttpMethod.GET) {
				return ERequestTypeMethod.SYNCTARGETPAGE;
			} else if (aHttp == EHttpMethod.DELETE) {
				return ERequestTypeMethod.SYNCTARGETDELETE;
			} else if (aHttp == EHttpMethod.POST) {
				return ERequestTypeMethod.SYNCTARGET;
			}
		}
		return aRequestType;
	}
	
	public String getSyncSourceId() {
		return pSyncSourceId;
	}
	
	/** Initialise la requête à partir de l'URI */
	private void init() throws CXSDataException {
		if (pBaseUri == null || pBaseUri.length() == 0) {
			setKind(ERequestTypeMethod.PROVIDER);
			return;
		}

		int index = 0;
		// Example: "app/ctr/ds/orders('A1')" gives application app, contract ctr, dataset ds and
		// resource segment orders with id A1, which is kind RESOURCE.
		String[] segs = pBaseUri.split("/");
		if ((segs[index]).equalsIgnoreCase("$system")) {
			initRegistry(segs, ++index);
			return;
		} else if (index == segs.length) {
			setKind(ERequestTypeMethod.PROVIDER); // Service root document
			return ;
		}

		pApplication = segs[index++];
		if (index == segs.length) {
			setKind(ERequestTypeMethod.APPLICATION); // Application root
			return;
		}
		pContract = segs[index++];
		if (index == segs.length) {
			setKind(ERequestTypeMethod.CONTRACT);
			// Contract root document: {{provider url}}/{{application}}/{{contract}}
			return;
		}
		
		pDataset = segs[index++];
		if (index == segs.length) {	
			setKind(ERequestTypeMethod.DATASET);
			// DataSet root document:{{provider url}}/{{application}}/{{contract}}/{{dataSetCollection}}
			return;
		}
		
		// A fifth segment starting with $ is a dataset-level keyword, e.g. ".../ds/$schema" gives
		// GLOBALSCHEMA.
		String seg = segs[index++];
		if (seg.startsWith("$")) {
			setKind(parseDollar(segs, seg, index, ERequestTypeMethod.GLOBALSCHEMA));
			return;
		}

		pResourceSegment = parseSegment(seg);
		
		if (index == segs.length) {
			// resource
			if(pResourceSegment.getPropUrlSegment()==null)
				setKind(pResourceSegment.getId() == null ? ERequestTypeMethod.COLLECTION : ERequestTypeMethod.RESOURCE);
			else{
				// The adapter is looked up by the same key as getContractKey and created on the
				// spot if missing, so this branch can register a new adapter as a side effect.
				IContractAdapter wAdapter = getX3Context().getContractService().getAdapter(pApplication + "/" + pContract + "/" + pDataset);
				if (wAdapter == null){
					//Adapter absent : on le crée à partir de appli, ctr et dataset
					wAdapter = getX3Context().getContractService().newAdapter(pApplication, pContract, pDataset);	
				}
				
				ISchema wSchema = wAdapter.getSchema();
				//Recherche du type de la ressource pointée
				String wRsrc = wSchema.getResourceKindFromProperty(pResourceSegment.getName(), pResourceSegment.getPropUrlSegment().getName());
				//Si on ne trouve pas c'est une collection
				if(wRsrc==null)
					setKind(ERequestTypeMethod.COLLECTION);
				else //Sinon c'est une ressource pointé
					setKind(ERequestTypeMethod.RESOURCE );
			}
			return;
		}

		seg = segs[index++];
		// Every following segment up to the first $-segment becomes a property segment. For
		// example, "orders('A1')/lines" gives PROPERTYRESOURCE and "orders/lines" gives PROPERTY.
		while (!seg.startsWith("$")) {
			pListPropertySegments.add(parseSegment(seg));
			if (index == segs.length) {
				setKind(pResourceSegment.getId() == null ? ERequestTypeMethod.PROPERTY : ERequestTypeMethod.PROPERTYRESOURCE);

				return;
			}

			seg = segs[index++];
		}

		// The base kind passed on is what a trailing $schema resolves to: PROPERTYSCHEMA after
		// property segments, RESOURCESCHEMA directly after the resource.
		setKind(parseDollar(segs, seg, index, pListPropertySegments.size() > 0 ? ERequestTypeMethod.PROPERTYSCHEMA : ERequestTypeMethod.RESOURCESCHEMA));
	}

	/** Initialise la requête si la <code>aUrl</code> contient un nom de <b>Registry</b>
	 * @param aSeg  segment request url
	 * @param aIndex actual index in segment
	 * */
	private void initRegistry(String[] aSeg, int aIndex) {
		String aRegistry = null;
		isRegistry = false;
		// The application is the segment just before aIndex, that is the "$system" segment itself.
		pApplication = aSeg[aIndex - 1];
		// The increment happens whenever the segment is non-null, even if it is not "registry". So
		// in "$system/other/contract" the "other" segment is skipped before the kind is read.
		if ((aIndex < aSeg.length) && ((aSeg[aIndex] != null) && (aSeg[aIndex++].equalsIgnoreCase("registry")))) {
			isRegistry = true;
			// the registry's own links name it $system/registry/-/...
			pContract = aSeg[aIndex - 1];
			pDataset = "-";
		}
		
		if (aIndex == aSeg.length) {
			return;
		}
		
		if (aIndex == aSeg.length ) {
			return;
		}
		
		// For example, "$system/registry/-/endpoints" gives ENDPOINTS and
		// "$system/registry/contract" gives CONTRACT. Any other name, or a path that ends earlier,
		// leaves the kind unset.
		aRegistry = aSeg[aIndex++];
		// the link form names the registry $system/registry/-/<kind>
		if ("-".equals(aRegistry) && aIndex < aSeg.length) {
			aRegistry = aSeg[aIndex++];
		}
		
		if (aRegistry.equalsIgnoreCase(ERequestTypeMethod.CONTRACT.toString())) {
			setKind(ERequestTypeMethod.CONTRACT);
		} else if (aRegistry.equalsIgnoreCase(ERequestTypeMethod.ENDPOINTS.toString())){
			setKind(ERequestTypeMethod.ENDPOINTS);
		}
	}

	/**
	 * Returns OTHER for an unknown keyword, for trailing segments that are not expected, and for a
	 * parenthesized sync or linked segment whose parsing throws. Parenthesized forms are matched
	 * after the exact keywords, so "$syncSource" and "$syncSource('x')" do not collide.
	 */
	private ERequestTypeMethod parseDollar(String[] segment, String seg, int index, ERequestTypeMethod uriType) throws CXSDataException {
		if (seg != null) {
			if (seg.equals("$schema")) {
				if (index == segment.length) {
					return uriType;
				}
				// "$schema/<name>" replaces the resource segment with the segment that follows and
				// yields IMPORTSCHEMA; anything after that segment is ignored.
				pResourceSegment = parseSegment(segment[index]);
				return ERequestTypeMethod.IMPORTSCHEMA;
			} else if (seg.equals("$template")) {
				if (index == segment.length) {
					return ERequestTypeMethod.TEMPLATE;
				}
			} else if (seg.equals("$service")) {
				if (index == segment.length) {
					return ERequestTypeMethod.SERVICE;
				}
				pServiceOperation = segment[index++];
				if (index == segment.length) {
					return ERequestTypeMethod.OPERATION;
				}
				String wStr = segment[index++];
				// "$service/op/$schema" is also treated as OPERATION; any other third segment
				// falls through to OTHER.
				if ("$schema".equals(wStr)&& index == segment.length) {
					return ERequestTypeMethod.OPERATION;
				}				
			} else if (seg.equals("$syncDigest")) {
				if (index == segment.length) {
					return ERequestTypeMethod.SYNCDIGEST;
				}
			} else if (seg.equals("$syncSource")) {
				if (index == segment.length) {
					return this.getSyncRequest(this.getHttpMethod(), ERequestTypeMethod.SYNCSOURCE);
				}
			} else if(seg.equals("$syncResults")) {
				if (index == segment.length) {
					return ERequestTypeMethod.SYNCRESULT;
				}
			} else if (seg.equals("$syncTarget")) {
				if (index == segment.length) {
					return this.getSyncRequest(this.getHttpMethod(), ERequestTypeMethod.SYNCTARGET);
				}
			} else if(seg.startsWith("$syncSource(")){
				try {
					CUrlSegment pSergment = parseSegment(seg);
					pSyncSourceId = pSergment.getId();
					if (index == segment.length) {
						return this.getSyncRequest(this.getHttpMethod(), ERequestTypeMethod.SYNCSOURCE);
					}

				} catch (Exception e) {
				}
			} else if(seg.startsWith("$syncResults(")){
				try {
					CUrlSegment pSergment = parseSegment(seg);
					pSyncSourceId = pSergment.getId();
					if (index == segment.length) {
						return ERequestTypeMethod.SYNCRESULT;
					}
				} catch (Exception e) {
				}
			} else if(seg.startsWith("$syncTarget(")){
				try {
					CUrlSegment pSergment = parseSegment(seg);
					pSyncSourceId = pSergment.getId();
					if (index == segment.length) {
						return this.getSyncRequest(this.getHttpMethod(), ERequestTypeMethod.SYNCTARGET);
					}
				} catch (Exception e) {
				}
			} else if(seg.startsWith("$linked(")){
				try {			
					CUrlSegment pSergment = parseSegment(seg);
					pSyncSourceId = pSergment.getId();
					
					if (index == segment.length) {
						return ERequestTypeMethod.LINKED;
					}
				} catch (Exception e) {
				}
			} else if(seg.startsWith("$linked")){
			//Aucune verif supp mais ça existe
					try {
						if (index == segment.length) {
							return ERequestTypeMethod.LINKED;
						}
					} catch (Exception e) {
					}				
			}			
		}

		return ERequestTypeMethod.OTHER;
	}
	
	/**
	 * Splits "name(id)" into name and id. The id must be quoted with ', %27 or ", optionally
	 * behind a $uuid prefix; an unquoted form such as "(5)" throws. Without parentheses, anything
	 * after '?' is dropped from the name.
	 */
	private CUrlSegment parseSegment(String aStr) throws CXSDataException {
		int paren = aStr.indexOf('(');
		String wId = null;
		String wName;
		if (paren >= 0) {
			wName = aStr.substring(0, paren);

			String id = aStr.substring(paren);
			int index = -1;
			if (id.startsWith("('") || id.startsWith("(%27")|| id.startsWith("(\"") 
					|| id.startsWith("($uuid:'")|| id.startsWith("($uuid:%27")|| id.startsWith("($uuid%20eq%20'") || id.startsWith("($uuid%20eq%20%27")) {
				// Get the closing quote
				index = id.indexOf("')");
				if (index == -1)
				{
					index = id.indexOf("%27)");
					if (index == -1)
					{
						index = id.indexOf("\")");
					}
				}		
				// An index of -1 means no closing quote was found after the opening one, e.g.
				// "('A1".
				if (index <= 0) {
					CDiagnosis wDiag = new CDiagnosis();
					wDiag.setApplicationCode(CDiagnosisDefs.EApplicationCode.CANTGET.toString());
					wDiag.setMessage("Request BadSyntax Failed : invalid arg syntax: must start with (' and end with ')");
					wDiag.setCode(CDiagnosisDefs.ESDataErrorCode.BadUrlSyntax);
					wDiag.setSeverity(CDiagnosisDefs.ESeverity.ERROR.toString());
					CXSDataException wExec = new CXSDataException(wDiag);
					throw wExec;
				}
			}
			if (index > -1) {
				// Trace: "('A1')" finds "')" at 4 and gives "A1"; "(%27A1%27)" finds "%27)" at 6
				// with first 4 and also gives "A1". For "($uuid:'x')" with first 1 the id is
				// "$uuid:'x", which keeps the prefix and the opening quote.
				int first = 2;
				// TO ACCEPT ODATA UUID METHOD
				if (id.startsWith("(%27")) {
					first = 4;
				} else if (id.startsWith("($uuid")) {
					first = 1;
				}
				wId = id.substring(first, index);
			} else {
				CDiagnosis wDiag = new CDiagnosis();
				wDiag.setApplicationCode(CDiagnosisDefs.EApplicationCode.CANTGET.toString());
				wDiag.setMessage("Request BadSyntax Failed : invalid arg syntax: must start with (' and end with ')");
				wDiag.setCode(CDiagnosisDefs.ESDataErrorCode.BadUrlSyntax);
				wDiag.setSeverity(CDiagnosisDefs.ESeverity.ERROR.toString());
				CXSDataException wExec = new CXSDataException(wDiag);
				throw wExec;
			}
		} else {
			paren = aStr.indexOf('?');
			if (paren >= 0) {
				wName =aStr.substring(0, paren);
			} else {
				wName = aStr;
			}
		}
		
		//Si le nom du segment est une propertyQuery 
		if(wName.contains("/")){
			int index = wName.indexOf("/");
			if(index!=-1){
				String queryProp = wName.substring(index+1);
				CUrlSegment wPropUrlSeg = parseSegment(queryProp);
				
				wPropUrlSeg.getName();
				wPropUrlSeg.getId();
				
				return new CUrlSegment(wName, wId,wPropUrlSeg);
			}
		}
		
		return new CUrlSegment(wName, wId);
	}
	
	public void setBaseUri(String baseUri) {
		this.pBaseUri = baseUri;
	}

	public void setBaseUrl(String aBaseUrl) {
		String resourceKindName = null;
		String wBaseUrl = aBaseUrl;
		// a registry request's endpoint is the URL before $system
		if (isRegistry && wBaseUrl.contains("$system")) {
			wBaseUrl = wBaseUrl.substring(0, wBaseUrl.indexOf("$system"));
		}
		if((pResourceSegment != null)&&(pResourceSegment.getName() != null))
		{
			resourceKindName = pResourceSegment.getName();
			int index = wBaseUrl.indexOf(resourceKindName);
			wBaseUrl = wBaseUrl.substring(0, index);
		}
		pBaseUrl = wBaseUrl;
	}

	/**
	 * @param pGroupDepth the pGroupDepth to set
	 */
	public void setGroupDepth(int pGroupDepth) {
		this.pGroupDepth = pGroupDepth;
	}

	@Override
	public void setHttpMethod(EHttpMethod pHttpMethod) {
		this.pHttpMethod = pHttpMethod;
	}
	
	public void setKind(ERequestTypeMethod pUrlType) {
		this.pUrlType = pUrlType;
	}

	public void setPropertyQuery(CUrlSegment segment){
		this.getListPropertySegments().add(segment);
	}
	/**
	 * @param aRessourceKind  the Resource kind to set 
	 */
	@Override
	public void setResourceKind (String aRessourceKind) {
		// Without a resource segment there is nothing to rename, and the call does nothing.
		if (this.getResourceSegment() != null)
			this.getResourceSegment().setName(aRessourceKind);
	}

	public void setResourceSegment(CUrlSegment resourceSegment) {
		this.pResourceSegment = resourceSegment;
	}

	/**
	 * @param pServiceOperation the pServiceOperation to set
	 */
	public void setServiceOperation(String pServiceOperation) {
		this.pServiceOperation = pServiceOperation;
	}

	public void setStartIndex(int pStartIndex) {
		this.pStartIndex = pStartIndex;
	}
	
	public void setSyncSourceId(String aSyncSourceId){
		this.pSyncSourceId = aSyncSourceId;
	}
	
}
