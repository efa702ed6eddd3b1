/*
 * Builds a tree of SData payload descriptions from XML schema elements and ties each node to an
 * SData name and a shared schema. The factory methods newNode, newTab and newSheet create nested
 * structures, table nodes and leaf elements, and each passes this node's schema down before
 * calling init. newTab may also load a described sub-structure from the DOM map when the element
 * type contains "serp". initCurrentNode records the stripped SData name and the technical flag,
 * and initNewNode uses the schema's resource kind to push property type names onto table children.
 * The isDescr checks test element ids against fixed comma-separated lists and report true only on
 * a technical structure.
 */
package com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.descr;

import com.ixvodex.tracecli.ITracer;
import com.zenvonor.x3.comm.protocol.object.CListOfStructure;
import com.zenvonor.x3.comm.protocol.object.IX3Element;
import com.zenvonor.x3.comm.protocol.object.descr.CDescrRestriction;
import com.zenvonor.x3.comm.protocol.object.descr.CDescrStructure;
import com.zenvonor.x3.comm.protocol.object.descr.CX3ElementNodeDescr;
import com.zenvonor.x3.shared.bundles.annotation.X3Context;
import com.zenvonor.x3.shared.sdata.exception.CXSDataException;
import com.zenvonor.x3.shared.sdata.interfaces.ISDataContext;
import com.zenvonor.x3.shared.sdata.syndication.schema.CSchemaProperty;
import com.zenvonor.x3.shared.sdata.syndication.schema.CSchemaResourceKind;
import com.zenvonor.x3.shared.sdata.syndication.schema.CSchemaTypeResource;
import com.zenvonor.x3.shared.sdata.syndication.schema.ISchema;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.CListOfSDataPayload;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.CSDataPayLoadDefs;

import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CDescrSDataPayload extends CDescrStructure implements
		IDescrSDataPayLoad{
	
	
	/**
	 * Scans only the direct children, in order, and stops at the first whose SData name equals
	 * aName ignoring case. Children with no name are skipped, and null is returned when none
	 * match.
	 */
	public IDescrSDataPayLoad getDescrFromSDataName(String aName) {
		IDescrSDataPayLoad find = null ;		
		for (int i =0;i <getListElement().size() && find==null;i++){
			IX3Element wItem = getListElement().get(i);
			if ((wItem instanceof IDescrSDataPayLoad) && ((IDescrSDataPayLoad)wItem).getElementSDataName() != null && ((IDescrSDataPayLoad)wItem).getElementSDataName().equalsIgnoreCase(aName)){
				find =(IDescrSDataPayLoad) wItem;
			}
		}
		return find;
	}
	public CListOfStructure newLisfOfStructure(){
		return new CListOfSDataPayload();
	}

	private String elementSDataName;
	
	/**
	 * Comma-separated element ids tested by isDescrGeneric through String.contains, which is a
	 * substring test on the whole list string.
	 */
	private static String sListTechnical="DBGFLG,ACTION,RESKEY,RESTIL,RESTIMSTP,URLTYP,ERR";
	/**
	 * SData name that marks a technical structure. initCurrentNode sets the technical flag only
	 * when the stripped name equals it exactly, while newTab compares against it ignoring case.
	 */
	public static String TECHNICAL = "sdataTechnicV1";
	public static String sListColInfo = "COLTTL,RESCOL,FLGDELMIS";
	public static String sListColInfo2 = "COLTTL";
	private static String sListColTech = "COLTTL,FLGDELMIS";
	private static String sListTechComm="CNTCOD,TABKEY,TABVALS,SYNFLG,SYNRESUSR,DBGMAC,DBGPRT,USR,CTX,AUDSEQ,ERR";
	/**
	 * Set only by initCurrentNode; while it is unset, isDescrGeneric returns false whatever the
	 * element ids are.
	 */
	private boolean technical;
	private ISchema Schema;
	/**
	 * @param aFather
	 * @param aXMlFlow
	 * @param aListDom
	 * @param aListOf
	 */
	public CDescrSDataPayload(IX3Element aFather, Element aXMlFlow,
			Map<String, Document> aListDom, CListOfStructure aListOf) {
		super(aFather, aXMlFlow, aListDom, aListOf);
		}

	/**
	 * @param aXMlFlow
	 * @param aListDom
	 */
	public CDescrSDataPayload(Element aXMlFlow,
			Map<String, Document> aListDom) {
		super(aXMlFlow, aListDom);
	}

	/**
	 * @param aFather
	 * @param aXMlFlow
	 * @param aListDom
	 * @param aListOfComplexType
	 * @param aListOf
	 */
	public CDescrSDataPayload(IX3Element aFather, Element aXMlFlow,
			Map<String, Document> aListDom, Map<String,String> aListOfComplexType, CListOfStructure aListOf) {
		super(aFather, aXMlFlow, aListDom, aListOfComplexType, aListOf);
		}

	/**
	 * @param aXMlFlow
	 * @param aListDom
	 * @param aListOfComplexType
	 */
	public CDescrSDataPayload(Element aXMlFlow,
			Map<String, Document> aListDom, Map<String, String> aListOfComplexType) {
		super(aXMlFlow, aListDom,aListOfComplexType);
	}

	@X3Context
	ISDataContext getX3Context()	{
		return null;
	}
	public ITracer getTracer()	{
		return getX3Context().getTracer();
	}

	public boolean isDescrTechnicalComm(){
		return isDescrGeneric(sListTechComm);
	}
	public boolean isDescrCollectionInformation(){
		return isDescrGeneric(sListColInfo);
	}

	private boolean isDescrGeneric(String aListOfElem){
		boolean yes = false;
		for (IX3Element item : getListElement()){
			if ((item != null  ) && !(item instanceof CDescrSDataPayLoadTab) && item.getElementNameId()!=null){
				yes = aListOfElem.contains(item.getElementNameId());
			}
			else{
				for (IX3Element item2 : ((CDescrSDataPayLoadTab)item).getListElement()){
					if ((item2 != null  ) && !(item2 instanceof CDescrSDataPayLoadTab) && item2.getElementNameId()!=null){
						yes = aListOfElem.contains(item2.getElementNameId());
					}
				}
			}			
		}
		// A list match counts only when this structure was initialised with the technical SData
		// name.
		return yes && technical;
	} 
	/**
	 * Uses the same list as isDescrTechnicalStructure, so the two methods always return the same
	 * result.
	 */
	public boolean isDescrTechnicalInformation(){		
		return isDescrGeneric(sListTechnical);
	} 
	public boolean isDescrTechnicalColStructure(){
		return isDescrGeneric(sListColTech);
	} 
	public boolean isDescrTechnicalStructure(){
		return isDescrGeneric(sListTechnical);
	} 
	@Override
	protected void initCurrentNode(Element aElt) {
		super.initCurrentNode(aElt);
		// The raw attribute may end in --type or --list. Removing both before storing means
		// "sdataTechnicV1--type" still sets the technical flag below.
		String name = aElt.getAttribute(CSDataPayLoadDefs.ATTR_SDATANAME);
		// --type name
		name = name.replace("--type","");
		// --list name
		name = name.replace("--list","");
		 setElementSDataName(name);
		 if (name.equals(TECHNICAL)){
			 technical = true;
		 }
	}
	@Override
	protected void initNewNode(Element aElt,IX3Element aNode) throws Exception {
		super.initNewNode(aElt,aNode);
		// For a descriptive child, the child's raw sdata attribute (suffixes kept) replaces its
		// name when non-empty, and that name is then used for the property lookup.
		if (aNode instanceof IDescrSDataPayLoad){
			CSchemaResourceKind wRsrc = null;
			// Resource kind for this structure's own SData name. Any failure, including a missing
			// schema, leaves it null, and the property lookup below is then skipped.
			try{
				wRsrc =getSchema().getResourceKind(getElementSDataName());
			}	catch(Exception e){}
			//  si la node en cours est un noeud de type descriptif 
			if (aElt.getAttribute(CSDataPayLoadDefs.ATTR_SDATANAME).length() != 0){
				((IDescrSDataPayLoad)aNode).setElementSDataName(aElt.getAttribute(CSDataPayLoadDefs.ATTR_SDATANAME));
			}
				// rechercheort du ressource key
			if (wRsrc !=null){
				// The resource kind's type is cast to CSchemaTypeResource, and the child's SData
				// name selects one of its properties.
				CSchemaTypeResource wType = (CSchemaTypeResource) wRsrc.getType();			
				if ((aNode instanceof IDescrSDataPayLoad)){
					CSchemaProperty wProp = wType.getProperty(((IDescrSDataPayLoad) aNode).getElementSDataName());
					if (wProp != null && wProp.getType()!=null)	{
						// The property's type name without its "sc:" prefix becomes the SData name
						// of every table directly under the child; for example "sc:orderLine"
						// gives "orderLine". This replaces the name those tables read from their
						// own element.
						String aSdAtaNAme = wProp.getType().getName().replace("sc:","");
						if (aNode instanceof CX3ElementNodeDescr){
							for(IX3Element elem : ((CX3ElementNodeDescr)aNode).getListElement()){
								if (elem instanceof CDescrSDataPayLoadTab){
									((CDescrSDataPayLoadTab)elem).setElementSDataName(aSdAtaNAme); 
								}
							}
						}
					}
				}
			}
		}
	}
	
	protected IX3Element newNode(Element aElement) throws Exception {
		// Nested structure sharing this node's DOM map, complex-type map and structure list. The
		// raw attribute name is set here, and the schema is set before init so that lookups made
		// while initialising can use it.
		CDescrSDataPayload wStrct = new CDescrSDataPayload(this,aElement,getListDom(),getListcomplexType(),getAllStructure());
		 if (aElement.getAttribute(CSDataPayLoadDefs.ATTR_SDATANAME).length()!=0){
			 wStrct.setElementSDataName(aElement.getAttribute(CSDataPayLoadDefs.ATTR_SDATANAME));
			}
		wStrct.setSchema(getSchema());
		wStrct.init(aElement);
		return wStrct;
		
	}

	/**
	 * Creates the table node, then fills it according to the element's type. A type containing
	 * "serp" adds a described sub-structure, any other non-empty type adds one leaf element, and
	 * an empty type adds no child.
	 */
	protected IX3Element newTab(Element aElement) throws Exception {
		CDescrSDataPayLoadTab wTab= new CDescrSDataPayLoadTab(this,aElement,getListDom(),getListcomplexType(),getAllStructure());
		// sdata name 
		// soit  table drescr "XXXX--list" 
		// soit  la liste "order/test"
		wTab.setElementSDataName(aElement.getAttribute(CSDataPayLoadDefs.ATTR_SDATANAME));
		String aType = aElement.getAttribute("type");
		wTab.setSchema(getSchema());
		wTab.init(aElement);
		if (aType != null && aType.length() != 0){
			if (aType.contains("serp")){
				// Keeps the text after the first colon, so "serp:ABC" looks up the document
				// "ABC_STC".
				aType = aType.substring(aType.indexOf(":")+1);
				Document wDomDescr=getListDom().get(aType+"_STC");
				// When no document exists under that key, the complex-type map gives another name,
				// and its text from index 6 onward is used as the key prefix instead.
				if (wDomDescr == null && getListcomplexType().get(aType)!=null){
					String aSerpName = getListcomplexType().get(aType).substring(5+1);
					wDomDescr=getListDom().get(aSerpName+"_STC");
				}
				CDescrSDataPayload wStruct=new CDescrSDataPayload(this, wDomDescr.getDocumentElement(),getListDom(),getListcomplexType(),getAllStructure());
				wStruct.setSchema(getSchema());
				// sur une sous structure par convention le nom 'est suivi de la valeur du terminé
				// CUSTOMER_WSTCUS > WSTCUS
				String aNameElem = aElement.getAttribute("name");
				// With no underscore, indexOf returns -1, so the substring starts at 0 and the
				// full name is kept.
				aNameElem = aNameElem.substring(aNameElem.indexOf('_')+1);
				wStruct.setElementNameId(aNameElem);
				wStruct.init(wDomDescr.getDocumentElement());
				if (aElement.getAttribute("name").length() != 0 ){
					// Only when this structure is not technical and its SData name resolves to a
					// resource kind does a technical sub-structure take the table element's sdata
					// attribute as its name. A CXSDataException from the lookup leaves that name
					// unchanged.
					if (!getElementSDataName().equalsIgnoreCase(TECHNICAL)){
						CSchemaResourceKind wRsrc=null;
						try{
							wRsrc = getSchema().getResourceKind(getElementSDataName());
							if (wRsrc != null  && wStruct.getElementSDataName().equalsIgnoreCase(TECHNICAL)){
								String aElemName = aElement.getAttribute(CSDataPayLoadDefs.ATTR_SDATANAME);
								if (aElemName != null){
									wStruct.setElementSDataName(aElemName);
								}else{
									wStruct.setElementSDataName(getElementSDataName());
								}
							}
						}catch(CXSDataException e){

						}
					}
				}
				wTab.addX3Element(wStruct);				
			}else{
				// Any other type becomes one leaf element named by the element's name attribute.
				// It is created without an SData name and with the restriction found for the
				// element in its own document.
				CDescrSDataPayloadElem wStruct = new CDescrSDataPayloadElem(wTab, getAllStructure(), aElement.getAttribute("name"),null,findRestriction(aElement.getOwnerDocument(), aElement)); 
				// sur une sous structure par convention le nom 'est suivi de la valeur du terminé
				// CUSTOMER_WSTCUS > WSTCUS
				String aNameElem = aElement.getAttribute("name");
				aNameElem = aNameElem.substring(aNameElem.indexOf('_')+1);
				wStruct.setElementNameId(aNameElem);
				if (aElement.getAttribute("name").length() != 0 ){
					// Unlike the branch above, a failure in this lookup is not caught and
					// propagates out of newTab. The leaf gets the element's sdata attribute only
					// when a resource kind is found.
					CSchemaResourceKind wRsrc=getSchema().getResourceKind(getElementSDataName());
					if (wRsrc != null) {
						wStruct.setElementSDataName(aElement.getAttribute(CSDataPayLoadDefs.ATTR_SDATANAME));
					}
				}
				wTab.addX3Element(wStruct);
			}
		}
		return wTab;
	}

	/**
	 * A leaf element carries the raw sdata attribute directly and takes its element id from the
	 * type attribute rather than the name.
	 */
	protected IX3Element newSheet(Element aElement) {
		CDescrRestriction wRestriction=findRestriction(aElement.getOwnerDocument(), aElement);
		CDescrSDataPayloadElem wStrct = new CDescrSDataPayloadElem(this, getAllStructure(), aElement.getAttribute("name"),aElement.getAttribute(CSDataPayLoadDefs.ATTR_SDATANAME),wRestriction); 
		wStrct.setElementNameId(aElement.getAttribute("type"));
		return wStrct;
	}

	@Override
	public String getElementSDataName() {
		return elementSDataName;
	}

	@Override
	public void setElementSDataName(String aElementSDataName) {
		this.elementSDataName = aElementSDataName;
	}

	public ISchema getSchema() {
		return Schema;
	}

	public void setSchema(ISchema schema) {
		Schema = schema;
	}
	
	
}
