/*
 * Represents a table (collection) node of an X3 structure tree that also acts as an SData payload.
 * One constructor builds an empty tab. Another parses an SData XML element in init(Element),
 * turning each child element into a nested CSDataPayload, a nested CSDataPayloadTab or a
 * CSDataPayLoadSheet leaf. A third copies an existing CX3StructureTab, and the factory methods
 * newNodeElem, newNodeTab and newSheet wrap plain X3 nodes in their payload counterparts. The
 * entry (schema source), the shared list of structures and the request are handed to every child
 * built here, and setSelect and setEntry push their values down to the children.
 */
package com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload;

import com.ixvodex.util.CXDomUtils;
import com.zenvonor.x3.comm.protocol.object.CListOfStructure;
import com.zenvonor.x3.comm.protocol.object.CX3ElementNodeStructure;
import com.zenvonor.x3.comm.protocol.object.CX3StructElem;
import com.zenvonor.x3.comm.protocol.object.CX3Structure;
import com.zenvonor.x3.comm.protocol.object.CX3StructureTab;
import com.zenvonor.x3.comm.protocol.object.IX3Element;
import com.zenvonor.x3.shared.bundles.annotation.X3Context;
import com.zenvonor.x3.shared.sdata.exception.CXSDataException;
import com.zenvonor.x3.shared.sdata.interfaces.ISDataContext;
import com.zenvonor.x3.shared.sdata.interfaces.ISDataPayLoad;
import com.zenvonor.x3.shared.sdata.interfaces.request.IProviderContext;
import com.zenvonor.x3.shared.sdata.interfaces.request.IRequest;
import com.zenvonor.x3.shared.sdata.syndication.defs.CDefs;
import com.zenvonor.x3.shared.sdata.syndication.defs.CDiagnosisDefs;
import com.zenvonor.x3.shared.sdata.syndication.diagnosis.CDiagnosis;
import com.zenvonor.x3.shared.sdata.syndication.schema.CSchemaResourceKind;
import com.zenvonor.x3.shared.sdata.syndication.sdata.CSDataEntry;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.descr.CDescrSDataPayLoadTab;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.descr.CDescrSDataPayload;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * sdata Structure cmz table 
 *
 */
public class CSDataPayloadTab extends CX3StructureTab implements ISDataPayLoad {
	private IRequest pContractAdapter;
	private IProviderContext pProviderContext;
	private String pInclude = null;
	private String pSelect = null;
	private String pElementSDataName;
	private String pElemNameTab;

	/**
	 * Entry whose schema decides in init which child elements are resources; every child payload
	 * created here receives it too.
	 */
	CSDataEntry pEntry;

	@X3Context
	public ISDataContext getX3Context() { return null; }

	@Override
	public void setAction(String action) {
	}

	public CSDataPayloadTab(CListOfStructure aListOf, CX3ElementNodeStructure aFather,
			String aId, CSDataEntry aEntry, IRequest aRequest) {
		super(aFather, aId, aListOf);
		pEntry = aEntry;
		// The request must be stored before any init runs, because children built there take it
		// from getContractAdpater().
		setContractAdpater(aRequest);
	}

	 public CSDataPayloadTab(CListOfStructure aListOf, CX3ElementNodeStructure aFather, String aId,
	 		Element aElement, CSDataEntry aEntry, IRequest aRequest) throws CXSDataException {
		 super(aFather, aId, aListOf);
		 pEntry =aEntry;
		 setContractAdpater(aRequest);
		 // A CXSDataException from init passes through unchanged; any other exception becomes a
		 // diagnosis with an internal server error status.
		 try{
			 init(aElement);
		 }catch(Exception e){
			 if (e instanceof CXSDataException){
                 throw (CXSDataException)e;
              }
				CDiagnosis wDiag = new  CDiagnosis();
				wDiag.setApplicationCode(CDiagnosisDefs.EApplicationCode.X3STRUCTURE.toString());
				wDiag.setCode(CDiagnosisDefs.ESDataErrorCode.ApplicationDiagnosis);
				wDiag.setMessage("can't initialise payload for collection");
				wDiag.setStackTrace(e);
				wDiag.setStatusCode(CDefs.EHttpStatus.INTERSERVERROR.getStatus());
				throw new CXSDataException(wDiag);
		 }
		
	}
	 
	 public CSDataPayloadTab(CX3StructureTab aStruct, CSDataEntry aEntry,
			CX3ElementNodeStructure aFather,
			CListOfStructure aListOf,
			IRequest aRequest) throws CXSDataException {
		 super(aFather, aStruct.getId(), aListOf);
		 pEntry = aEntry;
		 setContractAdpater(aRequest);
		 // Only CXSDataException propagates here; other exceptions are printed and construction
		 // completes with whatever children init had already added.
		 try {
				init(aStruct);
		 } catch (Exception e) {
			 if (e instanceof CXSDataException){
                 throw (CXSDataException)e;
              }
			 e.printStackTrace();
		 }
	}
	 /**
		 * pour setter les elements a visualiser ajout de prise en compte de id SData 
		 *
		 */
		@Override
		public void addX3Element(IX3Element aStruct) {
			super.addX3Element(aStruct); 
			// Only when pElemNameTab is set, the SData name follows the last child added, taking
			// its SData name if it is a payload and its element name otherwise.
			if (pElemNameTab != null){
				if (aStruct instanceof ISDataPayLoad){
					pElementSDataName =((ISDataPayLoad)aStruct).getElementSDataName();
				}else pElementSDataName = aStruct.getElementName();
			}
		}
	 
	protected boolean checkStructure(String aName, IX3Element aStruct) {
		// Case-insensitive match, so "Item" and "ITEM" both select the same structure.
		return (aStruct.getElementName().equalsIgnoreCase(aName));
	}
	
	
	@Override
	public void setDebug(short adebugFlag) { }
	
	/**
	 * Construit les elements fils a partir de l'element XML SData
	 * @param wElt
	 * @throws Exception
	 */
	protected void init(Element wElt) throws Exception {
			if (wElt != null){
				// The tab's own SData name starts as its element name; setDescrElement may replace
				// it later.
				setElementSDataName(getElementName());
				IX3Element wStruct;
				for (int i =0 ; i < wElt.getChildNodes().getLength(); i++){
					Node wNode = wElt.getChildNodes().item(i);
					// Text, comment and other non-element nodes are skipped.
					if (wNode instanceof Element){
						String wNodeName = ((Element) wNode).getNodeName();
						// Only the part after the first colon is kept, so "sdata:line" becomes
						// "line" before the schema lookup.
						if (wNodeName.contains(":")){
							wNodeName =wNodeName.substring(wNodeName.indexOf(":")+1);
						}
						// DOM returns an empty string for a missing attribute, so the non-empty
						// check below treats that as having no key.
						String wKey = ((Element) wNode).getAttribute("sdata:key");
						CSchemaResourceKind wRsrc = pEntry.getSchema().getResourceKind(wNodeName);
						// A child counts as an SData resource if the schema knows its name or it
						// carries an sdata:key.
						if ((wRsrc != null) || ((wKey != null) && (!wKey.equals("")))){
							Element wNodeElt = (Element) wNode;
							String wkey = wNodeElt.getAttribute("sdata:key");
							// A keyed resource already registered in the shared list is reused
							// instead of being rebuilt; if it is found but is not a CX3Structure,
							// nothing is added.
							IX3Element wStrt = getAllStructure().getStructure(wkey);
							if (wStrt == null) {
								CSDataPayload wStr = new CSDataPayload(this,(Element) wNode,pEntry,getAllStructure(),getContractAdpater());
								wStr.setContractAdpater(getContractAdpater());
								addX3Element(wStr);
							}else if(wStrt instanceof CX3Structure){
								addX3Element(wStrt);
							}							
						}else {
							Element wNodeElt = (Element) wNode;							
							String aAttr =wNodeElt.getAttribute("sdata:url");
							// A child without sdata:url is a simple value, and its text content
							// becomes a sheet leaf.
							if ((aAttr == null) || (aAttr.length() ==0)){
								addX3Element(new CSDataPayLoadSheet(this,getAllStructure(),wNode.getTextContent(),wNodeName));
							}else{
								 // A child with a URL becomes a nested tab under this tab's id,
								 // but only if nothing is already registered under that id.
								 wStruct = getAllStructure().getStructure(getId());
								if(wStruct==null){
									CSDataPayloadTab wTab = new CSDataPayloadTab(getAllStructure(),this,getId(),wNodeElt,pEntry,getContractAdpater());
									addX3Element(wTab);
								}
							}
						
						}					
					}
				}		
			}		
	}
	 
	/**
	 * Both SData XML serialisations return null, so this node contributes no XML of its own.
	 */
	@Override
	public Element toSDataXml(CXDomUtils aDom) { return null; }
	@Override
	public Element toSDataXmlId(CXDomUtils dom) { return null; }

	/**
	 * The factory methods cast their argument to the expected X3 type and pass on this tab's
	 * entry, shared list and request.
	 */
	protected IX3Element newNodeElem(IX3Element  aStruct) throws Exception {
		return new CSDataPayload((CX3Structure)aStruct,pEntry,this,getAllStructure(),getContractAdpater());
	}
	
	
	protected IX3Element  newNodeTab(IX3Element aStruct) throws Exception {
		return new CSDataPayloadTab((CX3StructureTab)aStruct,pEntry,this,getAllStructure(),getContractAdpater());
	}
	
	protected IX3Element newSheet(IX3Element aStruct) {
		return new CSDataPayLoadSheet((CX3StructElem)aStruct,this,getAllStructure());
		
	}
	
	/**
	 * New tableau de struture
	 * pour identifier les SData ! objet sData
	 * info pour retrouver la description SData
	 */
	public CListOfStructure newLisfOfStructure() {
		// Lists created for this tab are SData-aware payload lists.
		return new CListOfSDataPayload();
	}
	@Override
	public String getSelect() { return pSelect; }
	@Override
	public void setSelect(String aSelect) {
		pSelect = aSelect;
		// Nested payloads and tabs receive the same select value, so it spreads through the whole
		// subtree.
		for (int i =0; i < getListElement().size(); i++){
			IX3Element item = getListElement().get(i);
			if (item instanceof ISDataPayLoad) {
				((ISDataPayLoad)item).setSelect(aSelect);
			}
		}
	}

	@Override
	public String getElementSDataName() { return pElementSDataName; }
	@Override
	public void setElementSDataName(String pElementSDataName) {
		this.pElementSDataName = pElementSDataName;
	}


	@Override
	public IRequest getContractAdpater() { return pContractAdapter; }
	@Override
	public void setContractAdpater(IRequest contract) { pContractAdapter = contract; }


	@Override
	public IProviderContext getProviderContext() { return pProviderContext; }
	@Override
	public void setProviderContext(IProviderContext aContext) { pProviderContext = aContext; }


	@Override
	public String getInclude() { return pInclude; }
	@Override
	public void setInclude(String aInclude) { pInclude = aInclude; }

/**
 * Ajout d'une description SData de l 'onglet de saisie s'il y a
 */
@Override
public void setDescrElement(IX3Element aStructDescr)throws Exception {
	// A CDescrSDataPayLoadTab description supplies the SData name, replacing the one taken from
	// the element.
	super.setDescrElement(aStructDescr);
	if (aStructDescr instanceof CDescrSDataPayLoadTab){
		setElementSDataName(((CDescrSDataPayLoadTab)aStructDescr).getElementSDataName());
	}
}
	@Override
	public boolean isResolvUuid() { return false;}
	@Override
	public void setResolvUuid(boolean abool) {	}
	/**
	 * Always reports a change.
	 */
	@Override
	public boolean hasChange() { return true; }
	
	public void updateX3Key() throws CXSDataException {
		for (IX3Element item : getListElement()){
			// Only CSDataPayload children are updated, and those named TECHNICAL are skipped; a
			// child whose resource name is null throws a NullPointerException here.
			if ((item instanceof CSDataPayload) 
					&& (!((CSDataPayload)item).getElementSDataRsrcName().equals(CDescrSDataPayload.TECHNICAL))){
				((CSDataPayload)item).updateX3Key();
			}
		}
		
	}

	public void setEntry(CSDataEntry entry) {
		// Payload children get the new entry first, then this tab stores it for children built
		// later.
		for (IX3Element item : getListElement()){
			if (item instanceof CSDataPayload){
				((CSDataPayload)item).setEntry(entry);
			}
		}
		pEntry =entry;		
	}
}
