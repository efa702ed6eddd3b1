/*
 * Converts business records held as CX3Structure trees to and from SData XML payload elements,
 * checked against the schema of the owning CSDataEntry. Payloads come from static factories that
 * walk a schema resource type or a structure description, from constructors that parse an incoming
 * XML element through init(Element), or from constructors that wrap an existing structure. Each
 * payload keeps an element name and a resource name, which is set only once, and resolves schema
 * properties and resource kinds through them. Key, uuid and action state sit in a lazily built key
 * object and a technical structure, which is found by scanning rows for a RESKEY element.
 * toSDataXml applies a precedence check, writes the element with toSDataXmlId and toSDataXmlInfo
 * (key, url, lookup and uuid attributes), then appends the children that the include and select
 * rules let through.
 */
package com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload;

import com.ixvodex.util.CXDomUtils;
import com.ixvodex.util.CXStringUtils;
import com.zenvonor.x3.comm.protocol.object.CListOfStructure;
import com.zenvonor.x3.comm.protocol.object.CX3ElementNode;
import com.zenvonor.x3.comm.protocol.object.CX3ElementNodeStructure;
import com.zenvonor.x3.comm.protocol.object.CX3StructElem;
import com.zenvonor.x3.comm.protocol.object.CX3Structure;
import com.zenvonor.x3.comm.protocol.object.CX3StructureTab;
import com.zenvonor.x3.comm.protocol.object.CX3StructureXmlContext;
import com.zenvonor.x3.comm.protocol.object.IX3Element;
import com.zenvonor.x3.shared.bundles.annotation.X3Context;
import com.zenvonor.x3.shared.sdata.exception.CXSDataException;
import com.zenvonor.x3.shared.sdata.interfaces.ISDataContext;
import com.zenvonor.x3.shared.sdata.interfaces.ISDataKey;
import com.zenvonor.x3.shared.sdata.interfaces.ISDataPayLoad;
import com.zenvonor.x3.shared.sdata.interfaces.request.IProviderContext;
import com.zenvonor.x3.shared.sdata.interfaces.request.IRequest;
import com.zenvonor.x3.shared.sdata.syndication.defs.CDefs;
import com.zenvonor.x3.shared.sdata.syndication.defs.CDiagnosisDefs;
import com.zenvonor.x3.shared.sdata.syndication.defs.CSyncDefs;
import com.zenvonor.x3.shared.sdata.syndication.diagnosis.CDiagnosis;
import com.zenvonor.x3.shared.sdata.syndication.schema.CSchemaProperty;
import com.zenvonor.x3.shared.sdata.syndication.schema.CSchemaResourceKind;
import com.zenvonor.x3.shared.sdata.syndication.schema.CSchemaType;
import com.zenvonor.x3.shared.sdata.syndication.schema.CSchemaTypeBasic;
import com.zenvonor.x3.shared.sdata.syndication.schema.CSchemaTypeCollection;
import com.zenvonor.x3.shared.sdata.syndication.schema.CSchemaTypeEnum;
import com.zenvonor.x3.shared.sdata.syndication.schema.CSchemaTypeResource;
import com.zenvonor.x3.shared.sdata.syndication.schema.ISchema;
import com.zenvonor.x3.shared.sdata.syndication.sdata.CSDataEntry;
import com.zenvonor.x3.shared.sdata.syndication.x3.schema.CXSchemaResourceKind;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.descr.CDescrSDataPayload;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.descr.IDescrSDataPayLoad;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.technical.CSDataStructTech;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.technical.CSDataTech;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** 
  * Serialization of a business object in Xml ATOM .
 *  --  permet de gerer les payload SData.
  */
public class CSDataPayload extends CX3Structure implements ISDataPayLoad {

	/** builds the payload of a property from its schema type (sheet for basic/enum, payload for resource) */
	public static ISDataPayLoad getSDataPayload(CSDataPayload wFather, CSDataEntry aEntry, IRequest aRequest, CSchemaProperty aTypeProperty) {
		ISDataPayLoad wPayload = null;
		try {
			CSchemaType wType = aTypeProperty.getType();
			// Basic and enum types become a sheet under the father with empty text. A resource
			// type that is not a collection gets its own payload, filled recursively from its
			// properties. Collection types and any other type leave the result null. Any exception
			// is swallowed here, so the caller only sees null.
			if (wType instanceof CSchemaTypeBasic || wType instanceof CSchemaTypeEnum) {
				wPayload = new CSDataPayLoadSheet(wFather, wFather.getAllStructure(), "");
			} else if (!(wType instanceof CSchemaTypeCollection) && wType instanceof CSchemaTypeResource) {
				wPayload = new CSDataPayload(aEntry, aRequest);
				// The resource type's name becomes the new payload's element and resource name.
				// The overload then calls back into this method for each property, so nested
				// resource types are expanded depth first.
				wPayload = getSDataPayload((CSDataPayload) wPayload, wType.getName(), aEntry, aRequest, (CSchemaTypeResource) wType);
				((CSDataPayload) wPayload).setBridgeTechnicalPayload(true);
			}
		} catch (Exception e) {
			// payload stays null
		}
		return wPayload;
	}

	/**
	 * Names the payload after aName, attaches the request's provider context and adds one child
	 * per typed property. A property whose type name equals the payload's own element name is
	 * skipped, so a direct self-reference is not expanded again. Children that come back null,
	 * such as collections, are not added.
	 */
	public static CSDataPayload getSDataPayload(CSDataPayload wPayLoad, String aName, CSDataEntry aEntry, IRequest aRequest, CSchemaTypeResource aTypeResource) throws CXSDataException {
		try {
			wPayLoad.setElementSDataRsrcName(aName);
			wPayLoad.setElementSDataName(aName);
			wPayLoad.setProviderContext(aRequest.getProviderContext());
			// Marking the payload as a bridge stops getTechnicalStructure from searching for a
			// RESKEY row, makes the include and select checks accept every child, and makes
			// toSDataXmlId skip the key, url and uuid attributes.
			wPayLoad.setBridgeTechnicalPayload(true);
			for (int i = 0; i < aTypeResource.getProperties().size(); i++) {
				CSchemaProperty wProp = aTypeResource.getProperties().get(i);
				if (wProp.getType() != null && !wProp.getType().getName().equals(wPayLoad.getElementSDataName())) {
					// The payload under construction is passed as father, so sheets created for
					// basic properties share its structure list.
					ISDataPayLoad wpayload = getSDataPayload(wPayLoad, aEntry, aRequest, wProp);
					if (wpayload != null) {
						// The property name replaces the type name that the child received while
						// it was being built.
						wpayload.setElementSDataName(wProp.getName());
						wPayLoad.getListElement().add(wpayload);
					}
				}
			}
			return wPayLoad;
		} catch (Exception e) {
			// SData exceptions pass through unchanged; anything else is wrapped in an ERROR
			// application diagnosis that keeps the original message and stack trace.
			if (e instanceof CXSDataException) {
				throw (CXSDataException) e;
			}
			CDiagnosis diag = new CDiagnosis();
			diag.setCode(CDiagnosisDefs.ESDataErrorCode.ApplicationDiagnosis);
			diag.setMessage(e.getMessage());
			diag.setSeverity(CDiagnosisDefs.ESeverity.ERROR.toString());
			diag.setStackTrace(e);
			throw new CXSDataException(diag);
		}
	}

	/**
	 * Wraps aX3Structure and fills the payload by traversing the description named after the
	 * element plus "_STC", for example "ORDER" gives "ORDER_STC". The first pass runs with forced
	 * set to false. A non-SData failure prints the stack trace and retries with forced set to
	 * true, and only a failure of that second pass is reported as a diagnosis.
	 */
	public static CSDataPayload getSDataPayload(CX3Structure aX3Structure, CSDataEntry aEntry, IRequest aRequest, CX3StructureXmlContext aContext) throws CXSDataException {
		CSDataPayload wPayLoad = new CSDataPayload(aX3Structure, aEntry, aRequest);
		// The request is set again after construction so that the traverser and the later
		// serialization see it.
		wPayLoad.setContractAdpater(aRequest);
		String aDomName = aX3Structure.getElementName() + "_STC";
		CX3StructureTraverserSData wtraverser = null;
		try {
			wtraverser = new CX3StructureTraverserSData(wPayLoad.getAllStructure(), aDomName, aContext.getSolution(), aContext.getFolder(), aContext.getRetreiever(), false, aEntry.getSchema());
			wtraverser.traverse();
			wtraverser = null;
		} catch (Exception e) {
			if (e instanceof CXSDataException) {
				throw (CXSDataException) e;
			}
			e.printStackTrace();
			// second pass in forced mode
			try {
				// Retry in forced mode with the same structure list, so rows added by the failed
				// first pass stay in the list.
				wtraverser = new CX3StructureTraverserSData(wPayLoad.getAllStructure(), aDomName, aContext.getSolution(), aContext.getFolder(), aContext.getRetreiever(), true, aEntry.getSchema());
				wtraverser.traverse();
				wtraverser = null;
			} catch (Exception e2) {
				if (e2 instanceof CXSDataException) {
					throw (CXSDataException) e2;
				}
				CDiagnosis diag = new CDiagnosis();
				diag.setCode(CDiagnosisDefs.ESDataErrorCode.ApplicationDiagnosis);
				diag.setMessage(e2.getMessage());
				diag.setSeverity(CDiagnosisDefs.ESeverity.ERROR.toString());
				diag.setStackTrace(e2);
				throw new CXSDataException(diag);
			}
		}
		return wPayLoad;
	}

	/**
	 * Builds an empty payload named aName and fills it with a single traversal of aName plus
	 * "_STC". The caller chooses the forced flag, and there is no retry.
	 */
	public static CSDataPayload getSDataPayload(String aName, CSDataEntry aEntry, IRequest aRequest, CX3StructureXmlContext aContext, boolean forced) throws CXSDataException {
		CSDataPayload wPayLoad = new CSDataPayload(aEntry, aRequest);
		String aDomName = aName + "_STC";
		wPayLoad.setElementName(aName);
		try {
			CX3StructureTraverserSData wtraverser = new CX3StructureTraverserSData(wPayLoad.getAllStructure(), aDomName, aContext.getSolution(), aContext.getFolder(), aContext.getRetreiever(), forced, aEntry.getSchema());
			wtraverser.traverse();
			wtraverser = null;
			return wPayLoad;
		} catch (Exception e) {
			if (e instanceof CXSDataException) {
				throw (CXSDataException) e;
			}
			CDiagnosis diag = new CDiagnosis();
			diag.setCode(CDiagnosisDefs.ESDataErrorCode.ApplicationDiagnosis);
			diag.setMessage(e.getMessage());
			diag.setSeverity(CDiagnosisDefs.ESeverity.ERROR.toString());
			diag.setStackTrace(e);
			throw new CXSDataException(diag);
		}
	}
 
  /**
   * Set from the sdata:isDeleted or sync isDeleted attribute during parsing; while it is true,
   * toXml and toXmlId return null.
   */
  boolean deleteResource = false;
  /**
   * When false, isSelectProperty accepts every child and isFilterProperty passes false on to child
   * payloads, so a whole sub-table is read.
   */
  private boolean filterInclude = true;
	private IRequest pContractAdapter ;
	/**
	 * Extra payloads that getDependPayload reports after those of the child payloads.
	 */
	private Map<IX3Element, CSDataPayload> pDependPayload= new HashMap<IX3Element, CSDataPayload>();
	private String pDescrFileName;
	/**
	 * Element or property name with any namespace prefix removed; it is also used as the element
	 * name when serializing.
	 */
	private String pElementSDataName;
	// rsrc name in sdata Response.
	private String pElementSDataRsrcName = null;
	private CSDataEntry pEntry ;

	/**
	 * Include list for this payload's children, normally written by the father's
	 * isIncludeProperty.
	 */
	private String pInclude = null;
	/**
	 * Built lazily by getKey or setUuId, possibly as a key already held by the request; it carries
	 * the X3 key, uuid and resource kind.
	 */
	private ISDataKey pKey = null;
    private Map<String, String> pListDuration = new HashMap<String, String>();


    private IProviderContext pProviderContext;
	/**
	 * -1 means unset; toSDataXml compares it with the schema property precedence to decide between
	 * full output and id-only output.
	 */
	private int precedence = -1;
	/**
	 * Set by toSDataXmlId to the schema id of the resource type when that schema differs from the
	 * request's schema.
	 */
	protected String prefixSchema = null;
	@Deprecated
	private CSchemaResourceKind pResourceKind;
	private CSchemaTypeResource pResourceType;
  private String pSDataId = "";

  /**
   * Select list for this payload's children; isSelectProperty caches the inherited value here the
   * first time it runs.
   */
  private String pSelect = null;
	/**
	 * Technical structure holding the X3 key, uuid, action and url type; filled by the description
	 * handlers or lazily by findStructTech.
	 */
	private CSDataStructTech pStructTech;
	/**
	 * -1 means not yet computed; getUrlType fills it from the technical structure.
	 */
	private int pUrlType = -1;// to optim
	/**
	 * Source structure when the payload wraps one; getXmlFlow delegates to it.
	 */
	CX3Structure pX3Structure = null;

	private boolean pX3update = false;
	/**
	 * When false, toSDataXmlInfo does not ask the request to resolve a missing uuid.
	 */
	private boolean resolvUuid = true;
	/**
	 * When true, toSDataXmlId writes both the sync and the sdata deletion attributes.
	 */
	private boolean syncDelete = false;
	/**
	 * The bridge flag read by isBridgeTechnicalPayload.
	 */
	private boolean technicalPayload = false;

	/**
	 * Stores only the entry and request; nothing is parsed, and names and children are set by the
	 * caller.
	 */
	public CSDataPayload(CSDataEntry aEntry,IRequest aRequest) {
		pContractAdapter = aRequest;
		pEntry = aEntry;
	}

	/**
	 * Child payload parsed from an XML element and sharing the father's structure list. Any
	 * non-SData failure is reported as an internal-server-error diagnosis with the X3STRUCTURE
	 * application code.
	 */
	public CSDataPayload(CX3ElementNodeStructure aFather, Element aPayLoad, CSDataEntry aEntry, CListOfStructure aListOfstruct,IRequest aRequest) throws CXSDataException {
		super(aFather, aListOfstruct );
		pEntry = aEntry;
		this.pContractAdapter=aRequest;
		try {
			init(aPayLoad);
		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof CXSDataException) {
				throw (CXSDataException) e;
			}
			CDiagnosis wDiag = new CDiagnosis();
			wDiag.setApplicationCode(CDiagnosisDefs.EApplicationCode.X3STRUCTURE.toString());
			wDiag.setCode(CDiagnosisDefs.ESDataErrorCode.ApplicationDiagnosis);
			wDiag.setMessage("can't initialise payload ");
			wDiag.setStackTrace(e);
			wDiag.setStatusCode(CDefs.EHttpStatus.INTERSERVERROR.getStatus());
			throw new CXSDataException(wDiag);

		}

	}

	/**
	 * Empty child payload that carries only the given id.
	 */
	public CSDataPayload(CX3ElementNodeStructure aFather, String aId, CSDataEntry aEntry, CListOfStructure aListOfstruct,IRequest aRequest) {
		super(aFather, aListOfstruct);
		pContractAdapter =aRequest;
		pEntry = aEntry;
		setId(aId);
	}

	/**
	 * Child payload wrapping an existing structure. A non-SData failure in init is only printed,
	 * so the payload may be returned partly built.
	 */
	public CSDataPayload(CX3Structure aX3Structure, CSDataEntry aEntry, CX3ElementNodeStructure aFather, CListOfStructure aListOf ,IRequest aRequest) throws CXSDataException {
		super(aFather, aListOf);
		pX3Structure = aX3Structure;
		this.pEntry = aEntry;
		this.pContractAdapter = aRequest;
		try {
			init(aX3Structure);
		} catch (Exception e) {
			if (e instanceof CXSDataException) {
				throw (CXSDataException) e;
			}
			e.printStackTrace();

		}
	}

	/**
	 * Top-level wrapper of a structure with a fresh CListOfSDataPayload as its structure registry;
	 * init failures are handled as in the child variant.
	 */
	public CSDataPayload(CX3Structure aX3Structure, CSDataEntry aEntry,IRequest aRequest) throws CXSDataException {
		super(null, new CListOfSDataPayload());
		this.pEntry = aEntry;
		this.pX3Structure = aX3Structure;
		this.pContractAdapter = aRequest;
		try {
			init(aX3Structure);
		} catch (Exception e) {
			if (e instanceof CXSDataException) {
				throw (CXSDataException) e;
			}
			e.printStackTrace();

		}
	}

	/**
	 * Parsing is done by the three-argument constructor, and the deprecated resource kind is
	 * stored after it returns.
	 */
	public CSDataPayload(Element aPayLoad, CSDataEntry aEntry, CSchemaResourceKind aResourcekind,IRequest aRequest) throws CXSDataException {
		this(aPayLoad, aEntry,aRequest);
		setResourceKind(aResourcekind);

	}

	/**
	 * Top-level payload parsed from an XML element, with no father.
	 */
	public CSDataPayload(Element aPayLoad, CSDataEntry aEntry,IRequest aRequest) throws CXSDataException {
		this.pEntry = aEntry;
		this.pContractAdapter = aRequest;
		try {
			init(aPayLoad);
		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof CXSDataException) {
				throw (CXSDataException) e;
			}
			CDiagnosis wDiag = new CDiagnosis();
			wDiag.setApplicationCode(CDiagnosisDefs.EApplicationCode.X3STRUCTURE.toString());
			wDiag.setCode(CDiagnosisDefs.ESDataErrorCode.ApplicationDiagnosis);
			wDiag.setMessage("can't initialise payload ");
			wDiag.setStackTrace(e);
			wDiag.setStatusCode(CDefs.EHttpStatus.INTERSERVERROR.getStatus());
			throw new CXSDataException(wDiag);

		}
	}

	/**
	 * The resource name is preset before parsing, and because the setter keeps the first value,
	 * init cannot replace it.
	 */
	public CSDataPayload(Element aPayLoad, String aElementRsrcName, CSDataEntry aEntry,IRequest aRequest) throws CXSDataException {
		this.pEntry = aEntry;
		this.pElementSDataRsrcName = aElementRsrcName;
		this.pContractAdapter = aRequest;
		try {
			init(aPayLoad);
		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof CXSDataException) {
				throw (CXSDataException) e;
			}
			CDiagnosis wDiag = new CDiagnosis();
			wDiag.setApplicationCode(CDiagnosisDefs.EApplicationCode.X3STRUCTURE.toString());
			wDiag.setCode(CDiagnosisDefs.ESDataErrorCode.ApplicationDiagnosis);
			wDiag.setMessage("can't initialise payload ");
			wDiag.setStackTrace(e);
			wDiag.setStatusCode(CDefs.EHttpStatus.INTERSERVERROR.getStatus());
			throw new CXSDataException(wDiag);

		}
	}

	public CSDataPayload(IRequest aRequest) {
		this.pContractAdapter = aRequest;
	}

	
	/**
	 * Same-name entries replace earlier values.
	 */
	public void addDuration(String aName, String aValue) {
		pListDuration.put(aName, aValue);
	}

	/**
	 * Creates a new technical structure bound to this payload, keeps it as the technical structure
	 * and appends it as a child.
	 */
	public void addTechStructure() throws CXSDataException {
		pStructTech = new CSDataStructTech( this,getEntry(),getAllStructure(),getContractAdpater());
		pStructTech.setContractAdpater(getContractAdpater());
		addX3Element(pStructTech);

	}

	/** build public url with resource name
	 * @param aId
	 * @return*/

	public String buildUrl(String aId) throws CXSDataException {
		// Result is the current endpoint, then the plural resource name, then the id in quotes and
		// parentheses. For example, resource "salesOrder" with plural "salesOrders" and id "X1"
		// gives endpoint + "salesOrders('X1')", and a null id gives endpoint + "salesOrders".
		// Without a request the endpoint part is empty, and if the schema has no such resource
		// kind the singular name is used.
		String aBegin = ""; // NO_UCD
		
		if (pContractAdapter!=null ) aBegin = pContractAdapter.getCurrentEndPoint();
			// calcul de root
		
		String aRsrcSing = getElementSDataRsrcName();
		CSchemaResourceKind wRsrc = getEntry().getSchema().getResourceKind(aRsrcSing);
		String rsrcName =  aRsrcSing;
		if ( wRsrc != null ) rsrcName = wRsrc.getPluralName();
		
		
		
		
		if (aId == null)
			aBegin += rsrcName;
		else {
			aBegin += rsrcName + "('" + aId + "')"; // NO_UCD
		}

		return aBegin;
	}

	/**
	 * Gives subclasses a way to reach CX3Structure's DumpXml implementation directly.
	 */
	protected String callSuperDumpXml() throws Exception {
		return super.DumpXml();
	}

	/**Traitement necessaire lors de l'ajout d'element a la X3Structure **/
	@Override
	protected void doAddExistsStructure(IX3Element item, IX3Element descr, ArrayList<IX3Element> aNewListSon) throws Exception {
		// A structure whose description is a technical one becomes a CSDataStructTech. A structure
		// with another SData description is either turned into a collection payload or appended as
		// a payload. Everything else goes through the superclass, and the element it appended gets
		// its SData name from the description.
		if (item instanceof CX3Structure ) {
			if ( descr instanceof CDescrSDataPayload && ((CDescrSDataPayload)descr).isDescrTechnicalStructure()) {
				// this is a technical structure
				CSDataStructTech wStructTech = new CSDataStructTech((CX3Structure)item,this,pEntry,getAllStructure(),getContractAdpater());
				// Only a description whose SData name is TECHNICAL makes the new structure this
				// payload's own technical structure.
				wStructTech.setElementNameId(descr.getElementNameId());
				wStructTech.setElementName(descr.getElementNameId());
				wStructTech.setElementSDataName(((CDescrSDataPayload)descr).getElementSDataName());
				wStructTech.setDescrElement(descr);

				if (((CDescrSDataPayload)descr).getElementSDataName().equals(CDescrSDataPayload.TECHNICAL) ) {
					pStructTech = wStructTech;
					wStructTech.setKey(getX3Key());
				}
				// When the item is itself a payload, its own key replaces the one set just above.
				// An empty X3 key falls back to the X3 key of its SData key object.
				if (item instanceof CSDataPayload) {
					String key =((CSDataPayload)item).getX3Key();
					if (key == null || key.length()==0 )
						key = ((CSDataPayload)item).getKey().getX3Key();
					wStructTech.setKey(key);
				}
				aNewListSon.add(aNewListSon.size(), wStructTech);
				return;
			}
			if ( descr instanceof CDescrSDataPayload  ){
				CDescrSDataPayload wElem = ((CDescrSDataPayload)descr) ;
				CSchemaResourceKind wRsrc =  null;
				// A failed lookup counts as no resource kind; then nothing is appended, yet the
				// method still returns without falling back to the superclass.
				try {
					wRsrc = pEntry.getSchema().getResourceKind(getElementSDataRsrcName());
				} catch (Exception e) {
					
				}
				if ( wRsrc != null  ){
					CSchemaTypeResource wType = (CSchemaTypeResource)wRsrc.getType();
					CSchemaProperty wPropElem = wType.getProperty(wElem.getElementSDataName());
					CSDataPayloadCol wCol = null;
					// The property named by the description decides the route: a collection type
					// turns the item into a CSDataPayloadCol, and any other case keeps it as a
					// plain payload.
					if ( wPropElem != null && wPropElem.getType() instanceof CSchemaTypeCollection  ){
						if ( !(item instanceof CSDataPayloadCol ) ){
							if (item instanceof CX3ElementNode && ((CX3ElementNode)item).getListElement().size()!=0){
								// The row element name is the collection type name without its
								// "sc:" prefix, for example "sc:orderLine" gives "orderLine".
								String aElementName = wPropElem.getType().getName().replace("sc:", "");
								// A table item names its direct row payloads, and row
								// CSDataPayloads also get the resource name of the property's
								// resource kind.
								if (item instanceof CX3StructureTab){
									for (int i=0;i<((CX3ElementNode)item).getListElement().size();i++) {
										IX3Element item2  = ((CX3ElementNode)item).getListElement().get(i);
										if (item2 instanceof ISDataPayLoad ){
											if ( item2 instanceof CSDataPayload)
												((CSDataPayload)item2).setElementSDataRsrcName(wPropElem.getResourceType().getResourceKind().getName());
											((ISDataPayLoad)item2).setElementSDataName(aElementName);
										}
									}
								}else {
									// pour chaque ligne set elementSDataName
									for (int i=0;i<((CX3ElementNode)item).getListElement().size();i++) {
										// Any other node is searched one level deeper, and only
										// tables found there have their rows renamed.
										IX3Element item1  = ((CX3ElementNode)item).getListElement().get(i);
										if (item1 instanceof CX3StructureTab){
											for (int j=0;j<((CX3ElementNode)item1).getListElement().size();j++) {
												IX3Element item2  = ((CX3ElementNode)item1).getListElement().get(j);
												if (item2 instanceof ISDataPayLoad ){
													((ISDataPayLoad)item2).setElementSDataName(aElementName);
												}
											}
										}
									}
								}
							}

							//mutation de l'element en col
							wCol = new CSDataPayloadCol((CX3Structure)item,getEntry(),this,getAllStructure());
							item = wCol;
						}else{
							if ( item instanceof CSDataPayloadCol )
								wCol = (CSDataPayloadCol)item;
						}
						// The collection gets the request, the schema property, its resource name
						// without the "sc:" prefix and its property name, then updates its rows
						// from the description.
						if (wCol != null ){
							wCol.setContractAdpater(getContractAdpater());
							wCol.setCollectionProperty(wPropElem);
							wCol.setElementSDataRsrcName(wPropElem.getType().getName().replace("sc:", ""));
							wCol.setElementSDataName(wElem.getElementSDataName());
							wCol.updateStructureSon(wElem);
							aNewListSon.add(aNewListSon.size(), wCol);
						}
					}else {
						// The property is not a collection or is not in the schema: payloads are
						// appended unchanged, and plain structures are wrapped with the
						// description attached.
						if (item instanceof CSDataPayload) {
							aNewListSon.add(aNewListSon.size(), item);
						}else if ( item instanceof CX3Structure){
							CSDataPayload wpayload = new CSDataPayload((CX3Structure)item,getEntry() ,this,getAllStructure(),getEntry().getRequest());
							wpayload.setDescrElement(descr);
							aNewListSon.add(aNewListSon.size(), wpayload);
						}
					}
				}
				return;
			}

		}

		// The superclass is expected to append the new element at the end of aNewListSon; when
		// that element is an SData payload, the description must implement IDescrSDataPayLoad for
		// the cast.
		super.doAddExistsStructure(item, descr, aNewListSon);
		 IX3Element wElem = aNewListSon.get(aNewListSon.size()-1) ;
		 if ( wElem instanceof ISDataPayLoad ){
			 ((ISDataPayLoad)wElem).setElementSDataName(((IDescrSDataPayLoad)descr).getElementSDataName()) ;
		 }
			
	}

	/**Traitement necessaire si le x3Structure ne possede pas l'enregistrement servant a la description technique **/
	protected void doAddMissedStructure(IX3Element descr, ArrayList<IX3Element> aNewListSon) throws Exception {
		// Used when the structure has no record for a description. Only technical descriptions
		// named TECHNICAL produce an element: an empty technical structure keyed with this
		// payload's X3 key and uuid. Other descriptions add nothing.
		if ( descr instanceof CDescrSDataPayload  && ((CDescrSDataPayload)descr).isDescrTechnicalStructure()) {
			CSDataStructTech wStructTech = new CSDataStructTech( this,pEntry,getAllStructure(),getContractAdpater());
			wStructTech.setContractAdpater(getContractAdpater());
			wStructTech.setElementNameId(descr.getElementNameId());
			wStructTech.setElementName(descr.getElementName());
			wStructTech.setElementSDataName(((CDescrSDataPayload)descr).getElementSDataName());
			wStructTech.setDescrElement(descr);
			// getKey may already build and register this payload's key here, before the technical
			// structure is attached.
			wStructTech.setKey(getKey().getX3Key());
			if (((CDescrSDataPayload)descr).getElementSDataName().equals(CDescrSDataPayload.TECHNICAL) ) {
				pStructTech = wStructTech;
				wStructTech.setKey(getX3Key());
				wStructTech.setUuId(getUuId());
				aNewListSon.add(aNewListSon.size(), wStructTech);
			}
			return;
		}


	}

	/**
	 * Scans each row structure of the direct children for an element named RESKEY in any letter
	 * case. The first row that has a non-null value ends both loops, and its row becomes the
	 * technical structure if it is a CX3Structure. If no row matches, the technical structure
	 * stays null.
	 */
	private void findStructTech() throws CXSDataException {
		// parcours les lignes pour trouver le reskey
		String value = null;
		for (int i = 0; i < getListElement().size() && value == null; i++) {
			// parcours structure d'une ligne

			IX3Element itemFath = getListElement().get(i);
			if (itemFath instanceof CX3ElementNodeStructure) {
				CX3ElementNodeStructure itemStr = (CX3ElementNodeStructure) itemFath;
				for (int j = 0; j < itemStr.getListElement().size() && value == null; j++) {
					IX3Element item = itemStr.getListElement().get(j);
					if (item instanceof CX3StructElem && item.getElementName().equalsIgnoreCase("RESKEY")) {
						value = ((CX3StructElem) item).getValue();
						if (itemStr instanceof CX3Structure) {
							pStructTech = new CSDataStructTech( (CX3Structure) itemStr, this ,getEntry(),getAllStructure(),getEntry().getRequest());
						}
					}
				}

			}
		}
	}
	/** return end point without resource in path -- la ressource doit être ajoutée par resourcekind */
	public String getBaseUrl() {
		// Empty string when no request is attached.
		String aBegin = ""; // NO_UCD
		if (pContractAdapter!=null) aBegin = pContractAdapter.getCurrentEndPoint();
		return aBegin;
	}

	@Override
	public IRequest getContractAdpater() {
		// Falls back to the entry's request on first use and keeps it.
		if ( pContractAdapter  == null  && getEntry() != null ){
			pContractAdapter = getEntry().getRequest();
		}
		return pContractAdapter;
	}

	/**cette fonction regroupe l'ensemble des payload a charger en parallele du payload **/
	public  List<CSDataPayload> getDependPayload() {
		// Depth first: dependencies of child payloads come before this payload's own map values.
		// Only direct CSDataPayload children are descended; tables are not.
		List < CSDataPayload>  wListPayloadDepend = new ArrayList<CSDataPayload>();
		for (IX3Element item:this.getListElement()) {
			if (item instanceof CSDataPayload ){
				wListPayloadDepend.addAll(((CSDataPayload)item).getDependPayload());
			}
		}
		wListPayloadDepend.addAll(pDependPayload.values());
		return wListPayloadDepend;
	}
	
	public String getDescrFileName() throws CXSDataException {
		if ( pDescrFileName == null  ){
			ISchema wSchema = this.pEntry.getSchema();
			CSchemaResourceKind wRsrc = wSchema.getResourceKind(getElementSDataName());
			if ( wRsrc instanceof CXSchemaResourceKind ){ 
			}
				
		}
		return pDescrFileName;
	}

	@Override
	/** Retourne l'element designe par l'XPATH */
	public IX3Element getElementFromName( IX3Element aElem ) {
		// For SData descriptions, returns the first direct child whose element name and id both
		// match, or else whose non-empty SData name equals the description's SData name. Other
		// descriptions use the superclass lookup.
		IX3Element wElem = null;
		if (aElem instanceof IDescrSDataPayLoad ){
			IDescrSDataPayLoad wSDatElem = (IDescrSDataPayLoad)aElem;
			String aElemName = wSDatElem.getElementName();
			String aElemNameId = wSDatElem.getElementNameId();
			String aElemSDataName = wSDatElem.getElementSDataName();

			for (int i = 0; i < getListElement().size() && wElem == null; i++) {
				IX3Element wItem = getListElement().get(i);
				String aName = wItem.getElementName();
				String aNameId = wItem.getElementNameId();
				if (wItem instanceof CSDataPayloadTab && aName != null) {
					int index = aName.indexOf('_');
					if (index != -1) {
						aName.substring(index);
					}
				}
				if (aName != null && aName.equals(aElemName) && aNameId!=null && aNameId.equals(aElemNameId)) {
					wElem = wItem;
				}else {
					if (wItem instanceof ISDataPayLoad){
						if ( ((ISDataPayLoad)wItem).getElementSDataName()!=null && ((ISDataPayLoad)wItem).getElementSDataName().length()!=0){
							if ( ((ISDataPayLoad)wItem).getElementSDataName().equals(aElemSDataName)){
								wElem = wItem;
							}
						}
					}
				}
			}

			return wElem;
		}
		return super.getElementFromName(aElem);
	}

	/** name is the name of resourceKind
	 * @return */
	@Override
	public String getElementSDataName() {
		return pElementSDataName;
	}

	/** if resource defined, so don't set value
	 * @return */
	public String getElementSDataRsrcName() {
		// For example, with no resource name set and element name "customer", the result is
		// "customer".
		if ( pElementSDataRsrcName == null  )
			return pElementSDataName;
		return pElementSDataRsrcName;
	}

	public CSDataEntry getEntry() {
		return pEntry;
	}

	@Override
	public String getInclude() {
		return pInclude;
	}

	public ISDataKey getKey() throws CXSDataException {
		// Computing the X3 key first may run findStructTech. The request is then asked for a key
		// it already holds for this X3 key and resource name, and a new key object is made only if
		// it has none.
		String aKeyX3 = getX3Key();
		if (pKey == null) {
			pKey =  getEntry().getRequest().getSDataX3Key(aKeyX3,getElementSDataRsrcName());
		}
		if ( pKey == null   ){
			pKey = new CSDataPayloadKey();
			pKey.setStructTech(getTechnicalStructure());
		}
		// Missing X3 key, resource kind or uuid are filled from this payload, so a cached key
		// gains the values it lacks.
		if ( pKey.getX3Key()==null ||pKey.getX3Key().length()==0 )
			pKey.setX3Key(getX3Key());

		if ( pKey.getResourceKind()==null ){
			pKey.setResourceKind(getElementSDataRsrcName());
		}
		
		if ( pKey.getUuid() == null )
			pKey.setUuid(getUuId());
		
		// Registers the key with the request when the resource kind has uuids, so this runs on
		// every call.
		updateSDataKey();
		return pKey;
	}
	

	/** rercupere la liste des uuid de l'ensemble des elements*/
	public Map<String,ISDataKey> getKeyWithUUID() throws CXSDataException{
		// Collects the keys of this payload and its descendants, keyed as X3 key + "_" + resource
		// kind, for example "C001_customer". TECHNICAL children are skipped and table rows are
		// visited one level down. The TreeMap keeps the entries sorted by that string.
		Map <String,ISDataKey> list = new TreeMap<String,ISDataKey> ();
		ISDataKey key=getKey();
		
		for (int i = 0; i < getListElement().size(); i++) {
			IX3Element item = getListElement().get(i);
			if ( item instanceof CSDataPayload && !((CSDataPayload)item).getElementSDataName().equalsIgnoreCase(CDescrSDataPayload.TECHNICAL) ){
				list.putAll(((CSDataPayload)item).getKeyWithUUID());
			}else if (item instanceof CSDataPayloadTab){
				for (IX3Element itemP:((CSDataPayloadTab)item).getListElement()) {
					if (itemP instanceof CSDataPayload){
						list.putAll(( (CSDataPayload)itemP).getKeyWithUUID());
					}
				}
			}
		}
		
		// This payload's own key is added only if it has a uuid and no descendant already filled
		// the same entry, so descendant entries take precedence.
		if ( key!= null && key.getUuid() != null){
			if (list.get(key.getX3Key()+"_"+key.getResourceKind()) == null )
			list.put(key.getX3Key()+"_"+key.getResourceKind(), key);
		}
		
		return list;
	}


	public Map<String, String> getListDuration() {
		return pListDuration;
	}

	public int getPrecedence() {
		return precedence;
	}

	/**
	 * @return the prefixSchema
	 */
	public String getPrefixSchema() {
		return prefixSchema;
	}

	/**
	 * the set of choice send by form
	 * @return
	 */
	@Override
	public IProviderContext getProviderContext() {
		return pProviderContext;
	}
	
	
	@Deprecated
	public CSchemaResourceKind getResourceKind() {
		return pResourceKind;
	}

	public CSchemaTypeResource getResourceType() {
		// Created on first use from the current resource name and then kept, so renaming the
		// payload later does not change it.
		if ( pResourceType == null ){
			String wRsrcTypeName = getElementSDataRsrcName();
			pResourceType = getEntry().getSchema().findOrCreateResourceType(wRsrcTypeName);
		}
		return pResourceType;
	}

	/**
	 * indicate if property is a docuemnt,picture sheet ,....
	 * @return
	 * @throws CXSDataException
	 */
	protected CSchemaProperty getSchemaProperty() throws  CXSDataException {
		// si il n'y pas de pere les proprietes sont stockees dans rsrcKind

		if (getFather() == null || !(getFather() instanceof CSDataPayload) || getFather() instanceof CSDataPayloadCol || getFather() instanceof CSDataStructTech) {

			// A payload with no payload father, or one under a collection or a technical
			// structure, finds its property in its own resource kind. Any lookup failure gives
			// null.
			String rsrcName = getElementSDataRsrcName();
			
				try {
					CSchemaResourceKind wRsrcKind = getEntry().getSchema().getResourceKind(rsrcName);
					if ( wRsrcKind == null )
						return null;
					
					return ((CSchemaTypeResource) wRsrcKind.getType()).getProperty(getElementSDataName());
				} catch (Exception e) {
				}
				
				return null;
			

		} else {
			// recherche du resource Kind
			String rsrcName = ((CSDataPayload) getFather()).getElementSDataRsrcName();
			// Under an ordinary payload father, the property is looked up in the father's resource
			// kind by this payload's element name.
			CSchemaResourceKind wRsrcKind = null;
			try {
				wRsrcKind = getEntry().getSchema().getResourceKind(rsrcName);
			} catch (Exception e) {
			}
			if (wRsrcKind != null) {
				return ((CSchemaTypeResource) wRsrcKind.getType()).getProperty(getElementSDataName());
			}
			return null;
		}

	}

	public String getSDataId() {
		return pSDataId;
	}

	/**
	 * @return the pSelect
	 */
	@Override
	public String getSelect() {
		return pSelect;
	}

	public CSDataStructTech getTechnicalStructure() throws CXSDataException {
		// Bridge payloads never search rows for a RESKEY, so their technical structure stays
		// whatever was set explicitly.
		if ( pStructTech==null && !isBridgeTechnicalPayload()) {
			findStructTech();
		}
		return pStructTech;
	}

	public String getUrlKey() throws CXSDataException {
		// URL of this record with its X3 key in parentheses, built by buildUrl.
		return buildUrl(getX3Key());
	}

	public int getUrlType() throws CXSDataException {
		// Cached after the first success. Without a technical structure it stays -1, and the
		// search is repeated on the next call.
		if ( pUrlType==-1) {
			if (pStructTech==null ) findStructTech();
			if ( pStructTech!= null ) {
				pUrlType = pStructTech.getUrlType();
				return pUrlType;
			}
		}
		return pUrlType;
	}

	public String getUrlUuid() {
		return null;
	}

	public String getUuId() throws CXSDataException {
		// A uuid exists only once a key object does; a missing uuid is copied from the technical
		// structure.
		if ( pKey != null ){
			if ( pStructTech != null && pKey.getUuid()==null)
				pKey.setUuid(pStructTech.getUuId());
			return pKey.getUuid();
		}
		return null;

	}
	/**
	 * retourne le context, NE serait ce que pour les clients desirant stocker des choses par object 
	 * 
	 */
	@X3Context
	public ISDataContext getX3Context() {
		return null;
	}
	
	protected String getX3Key() throws CXSDataException {
		// Returns the technical structure's X3 key, or an empty string when no technical structure
		// can be found.
		if (pStructTech == null) {
			findStructTech();
		}
		if (pStructTech != null)
		{
			pStructTech.getX3Key();
			return pStructTech.getX3Key();
		}
		return ""; //$NON-NLS-1$
	}

	public CX3Structure getX3Structure() {
		return pX3Structure;
	}

	@Override
	public String getXmlFlow() {
		// A wrapped structure supplies the flow; otherwise the superclass does.
		if (pX3Structure != null)
			return pX3Structure.getXmlFlow();

		return super.getXmlFlow();
	}

	@Override
	public boolean hasChange() {
		// Reports a change unconditionally.
		return true;
	}

	/**
	 * Parses one SData element into this payload: namespace prefix stripped, digest elements
	 * ignored, delete flags, names, uuid and key read from attributes, then one child per child
	 * element according to its schema property type.
	 */
	protected void init(Element xmlFlow) throws Exception {
		// Parcours des noeuds enfants
		
		String wElementName =  xmlFlow.getNodeName();
		
		// For example "sc:salesOrder" becomes "salesOrder".
		if (wElementName.contains(":")){
			wElementName = wElementName.substring(wElementName.indexOf(":")+1);
		}

		// A digest element leaves the payload with no names, keys or children.
		if ( wElementName.equalsIgnoreCase("digest") ){
			return;
		}
		// renseignement des attributs
		// sdata ref
		String aUuid = xmlFlow.getAttribute("sdata:uuid");
		String aErpKey = xmlFlow.getAttribute("sdata:key");
		String isDelete = xmlFlow.getAttribute("sdata:isDeleted");
		if ( isDelete.equalsIgnoreCase("true")){
			setDeleteResource(true);
		}
		
		// sync ref
		isDelete =  xmlFlow.getAttribute("sync:"+CSyncDefs.ESDataSyncDef.ISDELETE.getNodeName());
		if ( isDelete.equalsIgnoreCase("true")){
			setDeleteResource(true);
		}
		
		// An explicit resource kind fixes both names; otherwise the names come from the element
		// and the father's schema type.
		if (pResourceKind!=null ){
			setElementSDataName(pResourceKind.getName());
			setElementSDataRsrcName(pResourceKind.getName());
		}else{
			// resource name defini avec le schema et l'application du pere
			setElementSDataName(xmlFlow.getLocalName());		
			CSDataPayload father = null;
			// si le pere n'est pas un payload, on remonte au grand-pere
			if (  getFather() != null && ! (getFather() instanceof CSDataPayload) ) {			
				father = (CSDataPayload)getFather().getFather();
			}
			if (  getFather() != null &&  (getFather() instanceof CSDataPayload) ) {			
				father = (CSDataPayload)getFather();
			}
			if (father!=null   ){
				CSchemaTypeResource wfatherType = null;
				
				// A collection father has no usable resource type, so the element's local name is
				// used.
				if ( father instanceof CSDataPayloadCol )
					wfatherType = null;
				else
					wfatherType =  father.getResourceType();
				
				if ( wfatherType != null  ) {
					
					// The father's type must have a property with this name, and that property
					// must have a resource type, or the cast and the call fail.
					CSchemaProperty wProp = wfatherType.getProperty(wElementName);
					CSchemaTypeResource wType = (CSchemaTypeResource)wProp.getType();
					setElementSDataRsrcName(wType.getName());
				}else {
					setElementSDataRsrcName(xmlFlow.getLocalName());
					
				}
			}else {
				setElementSDataRsrcName(xmlFlow.getLocalName());
			}

		}
		setElementName(getElementSDataName());
		setElementNameId(getElementSDataName());
		
		// The uuid is set before the key: setUuId builds the key object, and setX3Key then writes
		// into it through getKey.
		if (aUuid != null && aUuid.length() != 0) {
			setUuId(aUuid);
		}
		if (aErpKey != null && aErpKey.length() != 0) {
			setX3Key(aErpKey);
		}

		for (int i = 0; i < xmlFlow.getChildNodes().getLength(); i++) {
			Node wNode = xmlFlow.getChildNodes().item(i);
			if (wNode instanceof Element) {

				String wNodeName = ((Element) wNode).getNodeName();
				if ( (wNodeName).contains(":")){
					wNodeName = wNodeName.substring(wNodeName.indexOf(":")+1);
				}
				// The type is looked up as resource name + "--type", for example
				// "salesOrder--type", and created in the schema if missing.
				CSchemaTypeResource wType = getEntry().getSchema().findOrCreateResourceType( getElementSDataRsrcName()+"--type");
				
				if ( wType != null ) {
					CSchemaProperty wPropElem = wType.getProperty(wNodeName);
					// A resource child reuses the structure registered under its sdata:key;
					// otherwise it is parsed recursively as a new child payload.
					if ( wPropElem != null && wPropElem.getType() instanceof CSchemaTypeResource ){
						Element wNodeElt = (Element) wNode;
						String wkey = wNodeElt.getAttribute("sdata:key");
						// recherche de la structure
						IX3Element wStruct = getAllStructure().getStructure(wkey);
						if (wStruct == null) {
							// creation de la structure pour etre lu en memoire
							CSDataPayload wPayLoad = new CSDataPayload(this, (Element) wNode, pEntry, getAllStructure(),getContractAdpater());
							wPayLoad.setContractAdpater(getContractAdpater());
							addX3Element(wPayLoad);
						}else {
							addX3Element(wStruct);
						}
					}else if ( wPropElem != null && wPropElem.getType() instanceof CSchemaTypeCollection ){
						Element wNodeElt = (Element) wNode;
						wNodeElt.getAttribute("sdata:url");
						String aSdataName = wNodeElt.getNodeName();
						if (aSdataName.contains(":")){
							aSdataName = aSdataName.substring(aSdataName.indexOf(":")+1);
						}
						// recherche de la structure
						IX3Element wStruct = getAllStructure().getStructure(this.getId()+aSdataName);
						if (wStruct == null) {
							// creation de la structure pour etre lu en memoire
							CSDataPayloadCol wTabStruct = new CSDataPayloadCol(this,this.getId()+aSdataName,pEntry,getAllStructure(),wNodeElt,aSdataName);
							wTabStruct.setCollectionProperty(wPropElem);
							addX3Element(wTabStruct);
						}else {
							addX3Element(wStruct);
						}
					}else {
						// Any other child, including names the type does not define, becomes a
						// sheet holding the element's text content.
						this.addX3Element(new CSDataPayLoadSheet(this, getAllStructure(),wNode.getTextContent(),wNodeName));
					}
				}
			}
		}
	}

	protected void init(Object aXmlFlow) throws Exception {
		// Inputs that are neither an Element nor a CX3Structure are ignored.
		if (aXmlFlow instanceof Element) {
			init((Element) aXmlFlow);
		} else if (aXmlFlow instanceof CX3Structure) {
			init((CX3Structure) aXmlFlow);
		}
	}

	@Override
	protected void initCurrent(CX3ElementNodeStructure aStruct) throws Exception {
		// After the superclass initialisation, the SData name follows the structure's element
		// name.
		super.initCurrent(aStruct);
		setElementSDataName(aStruct.getElementName());
	}

	public boolean isBridgeTechnicalPayload() {
		return technicalPayload;
	}

	public boolean isDeleteResource() {
		return deleteResource;
	}

	public boolean isFilterInclude() {
		return filterInclude;
	}

	/**
	 * return true if is not a tech field
	 * 
	 * @param aPayload
	 * @return
	 */
	protected boolean isFilterProperty(ISDataPayLoad aPayload) throws CXSDataException {
		//test s'il n'y a pas de demande de lecture de structure technique
		if ( !isBridgeTechnicalPayload()) {
			// test s'il n'y a pas de demande d'un champ technique
			if ( !isFilterInclude() ) {
				if ( aPayload instanceof CSDataPayload ) ((CSDataPayload)aPayload).setFilterInclude(false);
				return true;
			}
			return isIncludeProperty(aPayload);
		}
		return true;
	}

	/***
	 * definit si la propriete est incluse
	 * @param aPayLoad
	 * @return
	 */
	protected boolean isIncludeProperty(ISDataPayLoad aPayLoad) throws CXSDataException{
		
		String wFatherName = getEntry().getRequest().getResourceKind();
		CSchemaResourceKind wRsrc = getEntry().getSchema().getResourceKind(wFatherName);
		if ( wRsrc != null ) {
			wFatherName = wRsrc.getName();
		}
		
		// With no include of its own, the father's include is used, then the request's. Every
		// plain entry gains a "name/$sheet" form, for example "lines,customer/address" becomes
		// "lines,customer/address,lines/$sheet".
		String wInclude = getInclude();
		if ( wInclude == null  ){
			IX3Element wFather = getFather();
			if ( wFather != null  && wFather instanceof ISDataPayLoad ){
				wInclude = ((ISDataPayLoad)wFather).getInclude();
			}
			if ( wInclude==null )
				wInclude = getEntry().getRequest().getProviderContext().getInclude();
			
			
			
			List<String> split = CXStringUtils.strToList(wInclude, ",");
			List<String> wListNeedSheet = new ArrayList<String>();
			for ( String item: split ){
				if ( !item.contains("/"))
					wListNeedSheet.add(item+"/$sheet");
			}
			
			String includeplus = wListNeedSheet.toString().replace("[","");
			includeplus = includeplus.replace("]", "");
			includeplus = includeplus.replace(" ", "");
			
			
			wInclude = wInclude+","+includeplus;
			
		}

		
		if ( wInclude != null  ){
			List<String> wwSelectProp = CXStringUtils.strToList(wInclude, ",");
			// The list grows while it is walked: for every "a/b" entry the parent "a" is appended
			// once. The appended entries contain no slash, so the loop ends.
			for (int i=0; wwSelectProp!= null && i < wwSelectProp.size();i++ ){
				String item = wwSelectProp.get(i);
				
				if ( item.contains("/")){
					String aNew = item.substring(0, item.indexOf("/"));
					if ( !wwSelectProp.contains(aNew)){
						wwSelectProp.add(aNew);
						wInclude+=","+aNew;
					}
				}
				
			}
			
			// A listed child receives the remainders after the first slash of the entries starting
			// with its name, for example "lines/$sheet" gives the child "lines" the include
			// "$sheet". A collection child gets its resource name in front of each remainder
			// unless the remainder already starts with it.
			if (wwSelectProp.contains(aPayLoad.getElementSDataName())){
				
				List<String> wFinalInclude = new ArrayList<String>();
				for (String item: wwSelectProp){
					if ( item.startsWith(aPayLoad.getElementSDataName()) && item.contains("/")){
						if ( aPayLoad instanceof CSDataPayloadCol ){
							String aSubResource = item.substring(item.indexOf("/")+1);
							if ( aSubResource.contains("/") && aSubResource.substring(0, aSubResource.indexOf("/")).equals(((CSDataPayloadCol)aPayLoad).getElementSDataRsrcName()))
								wFinalInclude.add(aSubResource);
							else
								wFinalInclude.add(((CSDataPayloadCol)aPayLoad).getElementSDataRsrcName()+"/"+aSubResource);
						}else 
							wFinalInclude.add(item.substring(item.indexOf("/")+1));
					}
				}
				String wIncludeFinalStr = wFinalInclude.toString().replace("[", "");
				wIncludeFinalStr = wIncludeFinalStr.replace("]", "");
				wIncludeFinalStr = wIncludeFinalStr.replaceAll(" ", "");
				if ( aPayLoad instanceof CSDataPayloadCol )
					aPayLoad.setInclude( ((CSDataPayloadCol)aPayLoad).getElementSDataRsrcName()+"/$sheet,"+wIncludeFinalStr  );
				else
					aPayLoad.setInclude( wIncludeFinalStr  );
				return true;
			}else {
				
				
				// An unlisted collection is still included, with every path prefix removed from
				// each entry, for example "customer/address" becomes "address".
				if ( aPayLoad instanceof CSDataPayloadCol ){
					wInclude  =wInclude.replaceAll("[^,]*/", "");
					aPayLoad.setInclude( wInclude);
					return true;
				}
				// si c'est un sheet verifier s'il n'est pas inclu dans le tableau d'inclusion
				if ( aPayLoad instanceof CSDataPayLoadSheet ){
					if ( ! wInclude.contains("$sheet") )
						return false;
					return true ;
					
				}
				
				return false;
			}
			
			
		}
		return true;
		
	}

	@Override
	public boolean isResolvUuid() {
		return resolvUuid;
	}

	/** define is item must be read / serialize ro JSON
	 * @param payLoad
	 * @return
	 * @throws CXSDataException 
	 */
	protected boolean isSelectProperty(ISDataPayLoad payLoad) throws CXSDataException {
		
		// Bridge payloads, unfiltered sub-tables and table rows are always read.
		if ( isBridgeTechnicalPayload())
			return true;
		
		if ( !isFilterInclude()) return true; // c'est une sous table il faut tout lire
		
		if ( payLoad  != null && payLoad instanceof CSDataPayloadTab ) // if SLine it is necessary to read it for delete object
			return true;
		
		ISDataPayLoad aPayLoad = payLoad;
		// A technical child tied to a detail query is judged by the query payload instead.
		if (  aPayLoad instanceof CSDataTech && ((CSDataTech)aPayLoad).getDetailPayloadQuery() != null  ) // --- uniquement dans le cas de payload lie a une tab
			aPayLoad =((CSDataTech)aPayLoad).getDetailPayloadQuery();
		
		String wFatherName = getEntry().getRequest().getResourceKind();
		CSchemaResourceKind wRsrc = getEntry().getSchema().getResourceKind(wFatherName);
		if ( wRsrc != null ) {
			wFatherName = wRsrc.getName();
		}
		
		// With no select of its own, the father's select is used, then the request's with "*"
		// replaced by "$sheet". The result is cached here, and an empty or missing select accepts
		// everything.
		String wInclude = getSelect();
		List<String> wwSelectProp = null;
		if ( wInclude == null ){
			IX3Element wfather = getFather() ;
			if ( wfather instanceof ISDataPayLoad){
				wInclude = ((ISDataPayLoad)wfather).getSelect();
			}
			
			if ( wInclude == null  ){
				wInclude = getEntry().getRequest().getProviderContext().getSelect();
				wInclude = CXStringUtils.strReplaceAll(wInclude,"*", "$sheet");
			}
			setSelect(wInclude);
			wwSelectProp = CXStringUtils.strToList(wInclude,",");
		}
		
		if ( wInclude == null  || wInclude.length()==0) return true;
		
		wwSelectProp = CXStringUtils.strToList(wInclude,",");
		
		// Adds each missing parent of a path entry, as in isIncludeProperty.
		for (int i=0; wwSelectProp!= null && i < wwSelectProp.size();i++ ){
			String item = wwSelectProp.get(i);
			if ( item.contains("/")){
				String aNew = item.substring(0, item.indexOf("/"));
				if ( !wwSelectProp.contains(aNew)){
					wwSelectProp.add(aNew);
					wInclude+=","+aNew;
				}
			}
			
		}
		
		// A listed child receives the path remainders as its own select. For a collection, a
		// leading segment equal to its resource name is also dropped, for example
		// "lines/orderLine/price" gives "price".
		if (wwSelectProp.contains(aPayLoad.getElementSDataName())){
			List<String> wFinalInclude = new ArrayList<String>();
			for (String item: wwSelectProp){
				
				if ( item.startsWith(aPayLoad.getElementSDataName()) && item.contains("/")    ){
					if ( aPayLoad instanceof CSDataPayloadCol ){
						String aSubResource = item.substring(item.indexOf("/")+1);
						if ( aSubResource.contains("/") && aSubResource.substring(0, aSubResource.indexOf("/")).equals(((CSDataPayloadCol)aPayLoad).getElementSDataRsrcName()))
						{
							wFinalInclude.add(aSubResource.substring(aSubResource.indexOf("/")+1));
						}
						else
						{
							wFinalInclude.add(item.substring(item.indexOf("/")+1));
						}
						
					}else { 
						
						
						wFinalInclude.add(item.substring(item.indexOf("/")+1));
						
					}
				}
					
				
			}
			String wIncludeFinalStr = wFinalInclude.toString().replace("[", "");
			wIncludeFinalStr = wIncludeFinalStr.replace("]", "");
			wIncludeFinalStr = wIncludeFinalStr.replaceAll(" ", "");
			aPayLoad.setSelect(wIncludeFinalStr);
			return true;
		}else {
			// si c'est un sheet verifier s'il n'est pas inclu dans le tableau d'inclusion
			if ( aPayLoad instanceof CSDataPayLoadSheet ){
				// An unlisted sheet is read when the select names "thisName/sheetName", holds
				// "$sheet", or holds "main/$sheet" while this payload is the request's own
				// resource kind.
				if ( ! ( wwSelectProp.contains( getElementSDataName()+"/"+aPayLoad.getElementSDataName()) || wwSelectProp.contains( "$sheet") || ( wwSelectProp.contains(  "main/$sheet" ) && getElementSDataName().equals(wRsrc.getName()) ))) {
					return false;
				}
				return true ;
				
			}else {
			
				return false;
			}
		}
	}

	public boolean isSyncDelete() {
		return syncDelete;
	}

	public boolean isX3update() {
	return pX3update;
}

	public CListOfStructure newLisfOfStructure() {
		return new CListOfSDataPayload();
	}

	/**
	 * Child factories: each creates the SData counterpart of a structure element, sharing this
	 * payload's entry, structure list and request.
	 */
	protected IX3Element newNodeElem(IX3Element aStruct) throws Exception {
		CSDataPayload wPayLoad = new CSDataPayload((CX3Structure) aStruct, pEntry, this, getAllStructure(),getContractAdpater());
		wPayLoad.setContractAdpater(getContractAdpater());
		return wPayLoad;
	}

	protected IX3Element newNodeTab(IX3Element aStruct) throws Exception {
		CSDataPayloadTab wPayLoad = new CSDataPayloadTab((CX3StructureTab) aStruct, pEntry, this, getAllStructure(),getContractAdpater());
		wPayLoad.setContractAdpater(getContractAdpater());
		return wPayLoad;
	}

	protected IX3Element newSheet(IX3Element aStruct){
		return new CSDataPayLoadSheet((CX3StructElem)aStruct,this,getAllStructure());
	}

	/**
	 * mise a jour de l'action qui va se propager via le technical field
	 */

	@Override
	public void setAction(String action) throws CXSDataException {
		// Without a technical structure the action is dropped. A "C" action, in any letter case,
		// also clears the X3 key through getKey.
		if ( pStructTech != null ) {
			pStructTech.setAction(action);
			if ( action.equalsIgnoreCase("C")){
				this.setX3Key("");
			}
		}
	}

	public void setBridgeTechnicalPayload(boolean technicalPayload) {
		this.technicalPayload = technicalPayload;
	}

	public void setCleanRsrcName( ){
		// The only way to unset the resource name, since its setter keeps the first value.
		pElementSDataRsrcName=null;
	}

	@Override
	public void setContractAdpater(IRequest contract) {
		pContractAdapter = contract;
	}

	@Override
	/** set x3Debugging */
	public void setDebug(short adebugFlag) {
		// Without a technical structure the flag is dropped.
		if ( pStructTech != null ) {
			pStructTech.setDebug(adebugFlag);
		}
	}

	public void setDeleteResource(boolean deleteResource) {
		this.deleteResource = deleteResource;
	}

	
  public void setDependPayload(
      Map<IX3Element, CSDataPayload> pDependPayload) {
    this.pDependPayload = pDependPayload;
  }

  @Override
	/** set Description of structure and action for serialize */
	public void setDescrElement(IX3Element aStructDescr) throws Exception {
		// The SData name comes from the description. Under a payload father, the schema property
		// type without its "sc:" prefix is offered as the resource name, and it takes effect only
		// if none is set yet.
		if ( aStructDescr instanceof CDescrSDataPayload ){
			setElementSDataName(((CDescrSDataPayload)aStructDescr).getElementSDataName());
			if ( getFather() instanceof CSDataPayload ){
				CSchemaProperty wProp = getSchemaProperty();
				if ( wProp != null && wProp.getType()!=null )
					setElementSDataRsrcName(wProp.getType().getName().replace("sc:", ""));
			}
		}
		try {
			super.setDescrElement(aStructDescr);
		} catch (Exception e) {
			// Non-SData failures of the superclass are wrapped in an internal-server-error
			// diagnosis.
			if (e instanceof CXSDataException) {
				throw (CXSDataException) e;
			}
			CDiagnosis wDiag = new CDiagnosis();
			wDiag.setMessage("can't initialise payload description");
			wDiag.setStackTrace(e);
			wDiag.setStatusCode(CDefs.EHttpStatus.INTERSERVERROR.getStatus());
			throw new CXSDataException(wDiag);
		}
	}

	public void setDescrFileName(String pXSDFileName) {
		pDescrFileName = pXSDFileName;
	}

	/** resource kind name */
	@Override
	public void setElementSDataName(String pElementSDataName) throws CXSDataException {
		
		// The namespace prefix is removed first, for example "sc:customer" becomes "customer".
		if (pElementSDataName!= null && pElementSDataName.contains(":")){
			pElementSDataName = pElementSDataName.substring(pElementSDataName.indexOf(":")+1);
		}
		
		this.pElementSDataName = pElementSDataName;
		CSchemaResourceKind wRsrc = null;
		try {
			wRsrc = getEntry().getSchema().getResourceKind(pElementSDataName);
		} catch (Exception e) {
		}
		// A resource kind with this name gives the resource name directly. Otherwise the father's
		// resource type is searched for a property of this name with a resource type, except under
		// a TECHNICAL father. Lookup failures are ignored.
		if ( wRsrc != null  ) {
			setElementSDataRsrcName(wRsrc.getName());
		}
		else {
			// recherche dans le pere
			IX3Element wFather = getFather();
			if ( wFather != null  && wFather instanceof CSDataPayload ){
				ISchema wSchema =getEntry().getSchema();
				if ( !(((CSDataPayload)wFather).getElementSDataRsrcName().equalsIgnoreCase(CDescrSDataPayload.TECHNICAL)))
				{
					try {
						 CSchemaResourceKind wRsrcKind =wSchema.getResourceKind(( (CSDataPayload)wFather).getElementSDataRsrcName());
					
						if ( wRsrcKind != null   ){
							CSchemaTypeResource wTypeRsrc = (CSchemaTypeResource)wRsrcKind.getType();
							CSchemaProperty wProperty = wTypeRsrc.getProperty(pElementSDataName);
							if ( wProperty   != null  && wProperty.getType() instanceof CSchemaTypeResource)
							{
								CSchemaTypeResource wRsrcType2 = (CSchemaTypeResource)wProperty.getType();
								if ( wRsrcType2!=null)
								{
									setElementSDataRsrcName(wRsrcType2.getName());
								}
							}
						}
					} catch (Exception e) {
						
					}
				}
				
			}
		}

	}
	
	

	public void setElementSDataRsrcName(String pElementSDataRsrcName) throws CXSDataException {
		// Keeps the first value: later calls do nothing while a name is set. The argument must be
		// non-null while the name is unset, and a prefix is stripped, for example "sc:orderLine"
		// gives "orderLine".
		if ( this.pElementSDataRsrcName == null ){
			if (pElementSDataRsrcName.contains(":")){
				pElementSDataRsrcName = pElementSDataRsrcName.substring( pElementSDataRsrcName.indexOf(":")+1);
			}
				
			this.pElementSDataRsrcName = pElementSDataRsrcName;
		}
	}

	public void setEntry(CSDataEntry pEntry) {
		// Payload and table children receive the entry before this payload stores it.
		for (IX3Element item : getListElement() ) {
			if ( item instanceof CSDataPayload )
			{
				((CSDataPayload)item).setEntry(pEntry);
			}else if ( item instanceof CSDataPayloadTab )
			{
				((CSDataPayloadTab)item).setEntry(pEntry);
			}
		}
		this.pEntry = pEntry;
	}

	public void setFilterInclude(boolean filterInclude) {
		this.filterInclude = filterInclude;
	}

	@Override
	public void setInclude(String pInclude) {
		this.pInclude = pInclude;
	}

	public void setKey(CSDataPayloadKey pKey) {
		this.pKey = pKey;
	}

	public void setListDuration(Map<String, String> pListDuration) {
		this.pListDuration = pListDuration;
	}

	public void setPrecedence(int precedence) {
		this.precedence = precedence;
	}

	private void setPrecedenceFromFather() {
		// A provider context on this payload wins. Otherwise an unset precedence is taken from the
		// father's context, or from the grandfather's when the father is a table; that ancestor is
		// assumed to be a CSDataPayload.
		if ( getProviderContext() != null  ){
			precedence = getProviderContext().getPrecedence();
		}else if (  precedence == -1 && getFather() != null ){
			CSDataPayload wFather = null;
			if ( getFather() instanceof CSDataPayloadTab ){
				wFather = (CSDataPayload)getFather().getFather();
			}else
				wFather = (CSDataPayload)getFather();
			if ( wFather.getProviderContext() != null   )
				precedence = wFather.getProviderContext().getPrecedence();
		}
	}
	
	/**
	 * pour les create de payload
	 * @param prefixSchema the prefixSchema to set
	 */
	public void setPrefixSchema(String prefixSchema) {
		this.prefixSchema = prefixSchema;
	}

   
  @Override
	public void setProviderContext(IProviderContext aContext) {
		pProviderContext = aContext;
		// aContext must not be null, since its precedence is copied at once.
		setPrecedence(aContext.getPrecedence());
	}
   
  @Override
  public void setResolvUuid(boolean abool){
		this.resolvUuid = abool;
	}

	@Deprecated
	public void setResourceKind(CSchemaResourceKind pResourceKind) {
		this.pResourceKind = pResourceKind;
	}

	
	public void setResourceType(CSchemaTypeResource pResourceKind) {
		this.pResourceType = pResourceKind;
	}

	public void setSDataId(String dataId) {
    pSDataId = dataId;
  }

	/**
	 * @param aSelect the select to set
	 */
	@Override
	public void setSelect(String aSelect) {
		this.pSelect = aSelect;
	}


	public void setSyncDelete(boolean syncDelete) {
		this.syncDelete = syncDelete;
	}

	public void setUuId(String aUuid) throws CXSDataException {
		// A key the request already holds for this uuid is used as it is. Otherwise a new key is
		// built, and it is registered with the request only when the resource kind, or the
		// matching property of the father's resource type, is marked as having uuids.
		pKey = getEntry().getRequest().getSDataUuidKey(aUuid);
		if ( pKey == null ){
			pKey = new CSDataPayloadKey();
			pKey.setStructTech(getTechnicalStructure());
			pKey.setResourceKind(getElementSDataRsrcName());
			String wPropertyName = getElementSDataName();
			boolean addUUid = false;
			
			try {
				CSchemaResourceKind wRsrc = getEntry().getSchema().getResourceKind(wPropertyName);
				if ( wRsrc == null  ){
					IX3Element wElement=getFather();
					if ( wElement!= null && wElement instanceof CSDataPayload ){
						wRsrc = getEntry().getSchema().getResourceKind(((CSDataPayload)wElement).getElementSDataRsrcName());
						CSchemaTypeResource wtypeREsource = ((CSchemaTypeResource)wRsrc.getType());
						CSchemaProperty wProperty = wtypeREsource.getProperty(wPropertyName);
						if ( wProperty != null && wProperty.isHasUuid())
							addUUid = true;
					}
				}else {
					addUUid =  wRsrc.isHasUuid();
				}
			} catch (Exception e) {
			}

			pKey.setUuid(aUuid);
			// The technical structure, when present, gets the same uuid so both stay in step.
			if (pStructTech!=null) pStructTech.setUuId(aUuid);
			if ( addUUid )
				getEntry().getRequest().addSDataKey(pKey);
			pKey.setX3Key(getX3Key());
		}		
	}

	
	public void setX3Key(String key) throws CXSDataException{
			// Goes through getKey, so the key object is created or fetched on demand.
			getKey().setX3Key(key);
	}
	public void setX3Structure(CX3Structure pX3Structure) {
		this.pX3Structure = pX3Structure;
		
	}
	public void setX3update(boolean pX3update) {
		this.pX3update = pX3update;
	}

	@Override
	public Element toSDataXml(CXDomUtils aDom) throws CXSDataException {
		
		try {
			
			// Precedence rule: when precedence is set and the nearest non-collection payload
			// ancestor's type defines this property, a property precedence above this value, or a
			// precedence of 0, writes only the id element. For example precedence 1 against
			// property precedence 2 gives the id element only.
			setPrecedenceFromFather();
			
			if ( precedence != -1 && getFather() != null && getFather() instanceof CSDataPayload){
				CSDataPayload wFather = (CSDataPayload)getFather();
				// Collection fathers are skipped upward; if no ordinary payload ancestor remains,
				// nothing is written.
				while ( wFather != null && wFather instanceof CSDataPayloadCol   ){
					if ( wFather != null && wFather.getFather()  instanceof CSDataPayload )
						wFather = (CSDataPayload)wFather.getFather();
					else 
						wFather = null;
				}
				if ( wFather == null  )
					return null;
				String aElementSDataNAme = wFather.getElementSDataRsrcName();
				CSchemaTypeResource wRsrcFather = getEntry().getSchema().findResourceType(aElementSDataNAme);
				if ( wRsrcFather != null ){
					CSchemaProperty wProp = wRsrcFather.getProperty(getElementSDataName());
					if ( wProp != null ){
						if (wProp.getPrecedence()>precedence )
							return toSDataXmlId(aDom);
					}
					if ( wProp!= null && wProp.getPrecedence()>precedence )
						return toSDataXmlId(aDom);
					if ( precedence==0 )
						return toSDataXmlId(aDom);
						
					
				}
			}
			
			
			// Technical and unnamed payloads are never written.
			if ( getElementSDataName() == null || getElementSDataName().equalsIgnoreCase(CDescrSDataPayload.TECHNICAL) )
				return null;
			Element wResultElt = toSDataXmlId(aDom);


			// Children that pass the filter get the full form with this payload's provider
			// context. Filtered ones get only their id element, and a row payload of a table that
			// is filtered out gets no provider context. The select check applies in both cases.
			for (IX3Element item : getListElement()) {
				if (item instanceof CSDataPayloadTab ) {
					// recuperation de la tab
					for (IX3Element itemTab : ((CSDataPayloadTab) item).getListElement() ) {
						if ( itemTab instanceof CSDataPayload && !isFilterProperty((CSDataPayload)itemTab)) {
							if ( isSelectProperty((ISDataPayLoad)itemTab) ) {
								Element wElem = ((ISDataPayLoad) itemTab).toSDataXmlId(aDom);
								if (wElem != null)
									wResultElt.appendChild(wElem);
							}
						}else if ( item instanceof ISDataPayLoad ) {
							((ISDataPayLoad) itemTab).setProviderContext(getProviderContext());
							if ( isSelectProperty((ISDataPayLoad)itemTab) ) {
								Element wElem = ((ISDataPayLoad) itemTab).toSDataXml(aDom);
								if (wElem != null)
									wResultElt.appendChild(wElem);
							}
						}
					}
				} else if (item instanceof ISDataPayLoad && ((ISDataPayLoad) item).getElementSDataName() != null && !((ISDataPayLoad) item).getElementSDataName().equalsIgnoreCase(CDescrSDataPayload.TECHNICAL)) {
						if ( !isFilterProperty((ISDataPayLoad)item) ){
							
							((ISDataPayLoad) item).setProviderContext(getProviderContext());
							if ( isSelectProperty((ISDataPayLoad)item)){
								Element wElem = ((ISDataPayLoad) item).toSDataXmlId(aDom);
								if (wElem != null)
									wResultElt.appendChild(wElem);
							}
						}else {
							((ISDataPayLoad) item).setProviderContext(getProviderContext());
							if ( isSelectProperty((ISDataPayLoad)item)){
								Element wElem = ((ISDataPayLoad) item).toSDataXml(aDom);
								if (wElem != null)
									wResultElt.appendChild(wElem);
							}
						}
				}
			}
			return wResultElt;
			
		} catch (Exception e) {
			if ( e instanceof CXSDataException )
				throw (CXSDataException)e;
			
			e.printStackTrace();
			CDiagnosis wDiag = new CDiagnosis();
			wDiag.setApplicationCode(CDiagnosisDefs.EApplicationCode.ERROR.toString());
			wDiag.setStackTrace(e);
			wDiag.setMessage("erreur while serialize payload");
			wDiag.setSeverity(CDiagnosisDefs.ESeverity.ERROR.toString());
			wDiag.setStatusCode(CDefs.EHttpStatus.INTERSERVERROR.getStatus());
			wDiag.setCode(CDiagnosisDefs.ESDataErrorCode.ApplicationDiagnosis);
			throw new CXSDataException(wDiag);
			
		}
		

	}

	@Override
	/** Serialize a payload in Xml */
	public Element toSDataXmlId(CXDomUtils aDom) throws CXSDataException {
		// creation de l'element avec le nom de la structure

		String resourceType = getElementSDataRsrcName();
		if (resourceType == null) {
			resourceType = getElementSDataName();
		}
		
		ISchema wSchema = getEntry().getSchema();
		CSchemaTypeResource wType = wSchema.findResourceType(resourceType);
		CSchemaResourceKind wKind = wSchema.getResourceKind(getEntry().getRequest().getResourceKind());
		CSchemaTypeResource wTypeRequest = wSchema.findResourceType(wKind.getName());
		String elemNode = getElementSDataName();
		if (wType == null) {
			CDiagnosis wDiag = new CDiagnosis();
			wDiag.setSeverity(CDiagnosisDefs.ESeverity.ERROR.toString());
			wDiag.setCode(CDiagnosisDefs.ESDataErrorCode.ResourceKindNotFound);
			wDiag.setMessage("resourceType " + resourceType + " not found");
			wDiag.setStatusCode(CDefs.EHttpStatus.INTERSERVERROR.getStatus());
			throw new CXSDataException(wDiag);
		}

		// A type from another schema is written with that schema id as prefix, for example
		// "crm:contact", and its namespace is registered under the prefix; otherwise the namespace
		// is registered under "null".
		if ( !wTypeRequest.getSchema().getId().equalsIgnoreCase(wType.getSchema().getId()) ){
			prefixSchema = (wType.getSchema().getId());
			elemNode = prefixSchema+":"+elemNode;
			getEntry().addNameSpace(prefixSchema, wType.getSchema().getTargetNameSpace());
		}else{
			getEntry().addNameSpace("null", wType.getSchema().getTargetNameSpace());
		}

		Element wResultElt = aDom.createElement(elemNode);
		String aKey = null;

		// The technical structure's key is used first; getX3Key is only tried for payloads that
		// are not bridges.
		if ( pStructTech != null   ) {
			aKey = pStructTech.getX3Key();
		}
		
		if ( aKey==null && !isBridgeTechnicalPayload()) aKey = getX3Key();
		
		if  ( syncDelete) {
			wResultElt.setAttribute("sync:"+CSyncDefs.ESDataSyncDef.ISDELETE.getNodeName(),"true"); // NO_UCD
			wResultElt.setAttribute("sdata:isDeleted", "true");
		}
		
		// A technical structure with action "D" marks the element as deleted even without a sync
		// delete.
		if ( !isBridgeTechnicalPayload() && getTechnicalStructure()!= null && getTechnicalStructure().getAction()!=null && getTechnicalStructure().getAction().equalsIgnoreCase("D"))
		{
			wResultElt.setAttribute("sdata:isDeleted", "true");
		}
		if (  !isBridgeTechnicalPayload() ){
			toSDataXmlInfo(aDom,wResultElt,aKey,pContractAdapter );
		}
		return wResultElt;
	}

	/**
	 * information generique sur une Payload, utilise par toSDataXmlId : lien, uuid, key, lookup
	 */
	protected void toSDataXmlInfo(CXDomUtils aDom, Element aResultElt, String aKey, IRequest aRequest) throws CXSDataException {
		// Writes the key attribute. Url and lookup come from the property's resource kind when it
		// can be read and is supported, otherwise from this payload's own resource kind under the
		// same conditions; the lookup is the endpoint followed by the plural name.
		if (aKey != null) {
			aResultElt.setAttribute("sdata:key", aKey); // NO_UCD
		}
		
		CSchemaProperty wProp = getSchemaProperty();
		CSchemaResourceKind wRsrc = null;
		try {
			wRsrc = getEntry().getSchema().getResourceKind(getElementSDataRsrcName());
		} catch (Exception e) {
			
		}
		
		CSchemaResourceKind wDependRsrc = null;
		if (wProp != null && wProp.getType() != null && wProp.getType() instanceof CSchemaTypeResource) {
			wDependRsrc = ((CSchemaTypeResource) wProp.getType()).getResourceKind();
		}			
		if (wDependRsrc!=null && wDependRsrc.isCanGet() && !wDependRsrc.isUnsupported() ) {
			aResultElt.setAttribute("sdata:url", buildUrl(aKey)); // NO_UCD
			if ( aRequest != null ) 
				aResultElt.setAttribute("sdata:lookup", aRequest.getCurrentEndPoint()+wDependRsrc.getPluralName()); // NO_UCD
		
		}else if (wRsrc!=null && wRsrc.isCanGet() && !wRsrc.isUnsupported() ) {
			aResultElt.setAttribute("sdata:url", buildUrl(aKey)); // NO_UCD
			if ( aRequest != null ) 
				aResultElt.setAttribute("sdata:lookup", aRequest.getCurrentEndPoint()+wRsrc.getPluralName()); // NO_UCD
		
		}
		
		String aId = getUuId();
		
		if ( wDependRsrc ==null ) {
			wDependRsrc = wRsrc;
		}
		
		// A missing uuid on a resource kind that has uuids is fetched: the key is registered with
		// the request, or the request's key is marked unread so it is read again, and retrieveUuid
		// then runs. The sdata.debug system property set to "yes" prints how many were fetched.
		if ((aId == null || aId.length() == 0) && wDependRsrc!=null && wDependRsrc.isHasUuid() && isResolvUuid()) {
			// v2 add key
			if (  aRequest.getSDataX3Key(aKey, wDependRsrc.getName())== null  ) {
				aRequest.addSDataKey(pKey);
			}else{
				pKey= aRequest.getSDataX3Key(aKey, wDependRsrc.getName());
				pKey.setRead(false);// reread
			}
			int nbGet = aRequest.retrieveUuid();
			if ( System.getProperty("sdata.debug") != null  && System.getProperty("sdata.debug").equals("yes"))
				System.out.println("nbGet Uuid = "+nbGet);
		}
		// The uuid is read again because retrieveUuid may have filled the key.
		aId = getUuId(); 
		if ( aId != null && aId.length() != 0 )
			aResultElt.setAttribute("sdata:uuid", aId); // NO_UCD
	}

	
	@Override
	public Element toXml(CXDomUtils aDom) throws Exception {
		// Deleted resources produce no element in either form.
		if ( ! isDeleteResource() )
			return super.toXml(aDom);
		return null;
	}

	@Override
	public Element toXmlId(CXDomUtils aDom) {
		if ( ! isDeleteResource() )
			return super.toXmlId(aDom);
		return null;
	}

	public void updateSDataKey() throws CXSDataException{
		// The key is registered only when the resource kind of the resource name exists and has
		// uuids; any lookup failure leaves it unregistered.
		String wPropertyName = getElementSDataRsrcName();
		boolean addUUid = false;
		CSchemaResourceKind wRsrc = null;
		try {
			wRsrc = getEntry().getSchema().getResourceKind(wPropertyName);
			addUUid =  wRsrc.isHasUuid();
		} catch (Exception e) {
			
		}
		
		if ( addUUid )
			getEntry().getRequest().addSDataKey(pKey);
	
		
	}
	 public void updateX3Key() throws CXSDataException {
			// Builds this payload's key, then recurses into child payloads that are not TECHNICAL.
			// Tables are not descended.
			getKey();
			for (IX3Element item : getListElement()) {
			if ( item instanceof CSDataPayload && !((CSDataPayload)item).getElementSDataRsrcName().equals(CDescrSDataPayload.TECHNICAL) ){
				((CSDataPayload)item).updateX3Key();
			}
		}
	}
	
}
