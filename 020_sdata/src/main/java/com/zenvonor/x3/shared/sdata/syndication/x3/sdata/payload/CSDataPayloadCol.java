/*
 * Models a collection node in an SData payload. The node wraps a son table of rows (pList), adopts
 * that table's id and adds the table to its own sons. While sons are built, descriptors named in
 * the collection-info sets go to a lazily created pStructColInfo, technical descriptors become one
 * reused pStructColTech son, and everything else goes to the superclass. Once pStructColInfo
 * exists, element listing and both XML and SData output are handed to it. Otherwise SData output
 * writes a collection element carrying a url and a deleteMissing flag, followed by the table rows,
 * filtered by the select, include and filter rules.
 */
package com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload;

import com.ixvodex.util.CXDomUtils;
import com.zenvonor.x3.comm.protocol.object.CListOfStructure;
import com.zenvonor.x3.comm.protocol.object.CX3ElementNodeStructure;
import com.zenvonor.x3.comm.protocol.object.CX3Structure;
import com.zenvonor.x3.comm.protocol.object.IX3Element;
import com.zenvonor.x3.comm.protocol.object.descr.CX3ElementNodeDescr;
import com.zenvonor.x3.shared.sdata.exception.CXSDataException;
import com.zenvonor.x3.shared.sdata.interfaces.ISDataPayLoad;
import com.zenvonor.x3.shared.sdata.interfaces.request.IProviderContext;
import com.zenvonor.x3.shared.sdata.syndication.defs.CDefs;
import com.zenvonor.x3.shared.sdata.syndication.defs.CDiagnosisDefs;
import com.zenvonor.x3.shared.sdata.syndication.defs.CSchemaDefs;
import com.zenvonor.x3.shared.sdata.syndication.diagnosis.CDiagnosis;
import com.zenvonor.x3.shared.sdata.syndication.schema.CSchemaProperty;
import com.zenvonor.x3.shared.sdata.syndication.schema.CSchemaResourceKind;
import com.zenvonor.x3.shared.sdata.syndication.schema.CSchemaTypeResource;
import com.zenvonor.x3.shared.sdata.syndication.schema.ISchema;
import com.zenvonor.x3.shared.sdata.syndication.sdata.CSDataEntry;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.descr.CDescrSDataPayload;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.descr.IDescrSDataPayLoad;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.technical.CSDataPayLoadColInfo;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.technical.CSDataStructTechCol;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.technical.CSDataStructTechColinfo2;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.technical.ISDataPayloadColInfo;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class CSDataPayloadCol extends CSDataPayload implements ISDataPayloadCol {

	/**
	 * Schema property of the collection, passed to each collection-info object when it is built,
	 * so it must be set before that object is created for the object to receive it.
	 */
	private CSchemaProperty pCollectionProperty;
	/**
	 * Table payload holding the collection rows; whenever it is assigned, initSonTab copies its id
	 * onto this node and adds it as a son.
	 */
	private CSDataPayloadTab pList;
	/**
	 * When non-null it takes over getListElement, toXml, toXmlId and toSDataXml; it is built
	 * lazily as either of two implementations, and whichever is built first is kept.
	 */
	private ISDataPayloadColInfo pStructColInfo; // collection information
	/**
	 * Technical structure, created at most once and then re-appended; its delete-missing flag
	 * drives the sdata:deleteMissing attribute.
	 */
	private CSDataStructTechCol pStructColTech;

	public CSDataPayloadCol(CSDataEntry aEntry) {
		super(aEntry, aEntry.getRequest());
	}

	/**
	 * Binds the given table as son, and this node takes the table's id.
	 */
	public CSDataPayloadCol(CSDataEntry aEntry, CSDataPayloadTab aList) {
		super(aEntry, aEntry.getRequest());
		pList = aList;
		initSonTab();
	}

	public CSDataPayloadCol(CX3ElementNodeStructure aFather, Element aPayLoad, CSDataEntry aEntry,
			CListOfStructure aListOfstruct, CSDataPayloadTab aList)
			throws CXSDataException {
		super(aFather, aPayLoad, aEntry, aListOfstruct, aEntry.getRequest());
		pList = aList;
		initSonTab();
	}

	@Deprecated
	public CSDataPayloadCol(CX3ElementNodeStructure aFather, String aId,
			CSDataEntry aEntry, CListOfStructure aListOfstruct) {
		super(aFather, aId, aEntry, aListOfstruct, aEntry.getRequest());
		initSonTab();
	}

	/**
	 * Builds its own son table, named after the DOM node with a "_tab" suffix, and sets every name
	 * field to sdataName; any exception here is discarded, and with pList still null initSonTab
	 * adds no son.
	 */
	public CSDataPayloadCol(CX3ElementNodeStructure aFather, String aId,
			CSDataEntry aEntry, CListOfStructure aListOfstruct, Element aNodElt,
			String sdataName) {
		super(aFather, aId, aEntry, aListOfstruct, aEntry.getRequest());
		try {
			setContractAdpater(aEntry.getRequest());
			setElementName(sdataName);
			setElementNameId(sdataName);
			setElementSDataName(sdataName);

			pList = new CSDataPayloadTab(aFather.getAllStructure(), this,
					aNodElt.getNodeName() + "_tab", aNodElt, aEntry,
					aEntry.getRequest());
		} catch (Exception e) {

		}
		initSonTab();
	}

	/**
	 * No table is attached here; one arrives later through newNodeTab or setList.
	 */
	public CSDataPayloadCol(CX3Structure aX3Structure, CSDataEntry aEntry)
			throws CXSDataException {
		super(aX3Structure, aEntry, aEntry.getRequest());

	}

	public CSDataPayloadCol(CX3Structure aX3Structure, CSDataEntry aEntry,
			CX3ElementNodeStructure aFather, CListOfStructure aListOf)
			throws CXSDataException {
		super(aX3Structure, aEntry, aFather, aListOf, aEntry.getRequest());
	}

	public CSDataPayloadCol(Element aPayLoad, CSDataEntry aEntry,
			CSchemaResourceKind aResourcekind, CSDataPayloadTab aList)
			throws CXSDataException {
		super(aPayLoad, aEntry, aResourcekind, aEntry.getRequest());
		pList = aList;
		initSonTab();
	}

	public CSDataPayloadCol(Element aPayLoad, CSDataEntry aEntry,
			CSDataPayloadTab aList) throws CXSDataException {
		super(aPayLoad, aEntry, aEntry.getRequest());
		pList = aList;
		initSonTab();
	}

	/**
	 * Maps the technical flag to an attribute: 1 gives "false", 2 gives "true", and any other
	 * value, or no technical structure, leaves the attribute out.
	 */
	protected void addDeleteMissingCollection(Element wResultElt) {
		if (pStructColTech != null) {
			int vdelFlag = pStructColTech.getflgDelMis();
			if (vdelFlag == 1) {
				wResultElt.setAttribute("sdata:deleteMissing", "false");
			} else if (vdelFlag == 2) {
				wResultElt.setAttribute("sdata:deleteMissing", "true");
			}
		}
	}

	@Override
	public String buildUrl(String aId) throws CXSDataException {
		String aBegin = "";
		if (getContractAdpater() != null)
			aBegin = getContractAdpater().getCurrentEndPoint();

		String aElementSData = null;
		// For a collection nested in a collection, the resource name comes from the grandparent,
		// while the key below is always read from the direct father.
		if (getFather() instanceof CSDataPayloadCol)
			aElementSData = ((CSDataPayload) getFather().getFather())
					.getElementSDataRsrcName();
		else
			aElementSData = ((CSDataPayload) getFather())
					.getElementSDataRsrcName();
		String aKey = ((CSDataPayload) getFather()).getX3Key();
		aBegin += aElementSData + "('" + aKey + "')" + "/" + getElementSDataName();
		return aBegin;
	}

	@Override
	protected void doAddExistsStructure(IX3Element item, IX3Element descr,
			ArrayList<IX3Element> aNewListSon) throws Exception {
		// Collection-info descriptors are consumed entirely by pStructColInfo and never reach the
		// son list.
		if (initCollectionInformation(item, descr))
			return;

		if (descr instanceof CDescrSDataPayload
				&& ((CDescrSDataPayload) descr).isDescrTechnicalColStructure()) {
			// The technical structure is built only once, and later technical descriptors append
			// the same instance again.
			if (pStructColTech == null) {
				pStructColTech = new CSDataStructTechCol((CX3Structure) item,
						this, getEntry(), getAllStructure(),
						getContractAdpater());
				pStructColTech.setContractAdpater(getContractAdpater());
				pStructColTech.setElementNameId(descr.getElementNameId());
				pStructColTech.setElementName(descr.getElementName());
				pStructColTech.setElementSDataName(CDescrSDataPayload.TECHNICAL);
			}
			aNewListSon.add(aNewListSon.size(), pStructColTech);
			return;
		}
		// All other sons follow the superclass rules.
		super.doAddExistsStructure(item, descr, aNewListSon);

	}

	@Override
	protected void doAddMissedStructure(IX3Element elem,
			ArrayList<IX3Element> aNewListSon) throws Exception {

		// Once collection info exists, no missing structure is added at all.
		if (pStructColInfo != null)
			return;

		// Only technical descriptors are filled in here; other missing elements are not handed to
		// the superclass and so are not added.
		if (elem instanceof CDescrSDataPayload
				&& ((CDescrSDataPayload) elem).isDescrTechnicalColStructure()) {
			if (pStructColTech == null) {
				pStructColTech = new CSDataStructTechCol(this, getEntry(),
						getAllStructure(), getEntry().getRequest());
				pStructColTech.setContractAdpater(getContractAdpater());
				pStructColTech.setElementName(elem.getElementName());
				pStructColTech.setElementNameId(elem.getElementNameId());
				pStructColTech.setElementSDataName(getElementSDataName());
				// The TECHNICAL name makes this class's toSDataXml skip this structure when it
				// serializes its sons.
				pStructColTech.setElementSDataName(CDescrSDataPayload.TECHNICAL);
			}
			aNewListSon.add(aNewListSon.size(), pStructColTech);
			return;

		}
	}

	public CSchemaProperty getCollectionProperty() {
		return pCollectionProperty;
	}

	public CSDataPayloadTab getList() {
		return pList;
	}

	@Override
	public List<IX3Element> getListElement() {
		// With collection info present, its element list replaces the node's own sons.
		if (pStructColInfo != null)
			return pStructColInfo.getListElement();
		return super.getListElement();
	}

	public ISDataPayloadColInfo getStructColInfo() {
		return pStructColInfo;
	}

	/**
	 * Returns true only when the descriptor's name id is in one of the two sets and
	 * pStructColInfo.setElement accepts the item. sListColInfo is checked first, so a name found
	 * in both sets is handled there. An existing pStructColInfo is reused whichever set matched.
	 * The names, resource name and adapter are copied again on each call so that they follow this
	 * node.
	 */
	private boolean initCollectionInformation(IX3Element item, IX3Element descr)
			throws CXSDataException {
		boolean result = false;
		boolean aResult2 = false;
		if (CDescrSDataPayload.sListColInfo.contains(descr.getElementNameId())) {
			if (pStructColInfo == null) {
				pStructColInfo = new CSDataPayLoadColInfo(this, getId()
						+ "_colinfo", getEntry(), pCollectionProperty);
			}
			pStructColInfo.setList(getList());
			pStructColInfo.setElementName(getElementName());
			pStructColInfo.setElementNameId(getElementNameId());
			pStructColInfo.setElementSDataName(getElementSDataName());
			pStructColInfo.setElementSDataRsrcName(getElementSDataRsrcName());
			pStructColInfo.setContractAdpater(getContractAdpater());

			aResult2 = pStructColInfo.setElement(item, (IDescrSDataPayLoad) descr);
			result = result || aResult2;

		} else if (CDescrSDataPayload.sListColInfo2.contains(descr
				.getElementNameId())) {
			if (pStructColInfo == null) {
				pStructColInfo = new CSDataStructTechColinfo2(this, getId()
						+ "_colinfo", getEntry(), pCollectionProperty);
			}
			pStructColInfo.setList(getList());
			pStructColInfo.setElementName(getElementName());
			pStructColInfo.setElementNameId(getElementNameId());
			pStructColInfo.setElementSDataName(getElementSDataName());
			pStructColInfo.setElementSDataRsrcName(getElementSDataRsrcName());
			pStructColInfo.setContractAdpater(getContractAdpater());

			aResult2 = pStructColInfo.setElement(item, (IDescrSDataPayLoad) descr);
			result = result || aResult2;
		}
		return result;

	}

	/**
	 * No-op while pList is null; otherwise the node takes the table's id, which is why each path
	 * that assigns pList calls this method.
	 */
	private void initSonTab() {
		if (pList != null) {
			setId(pList.getId());
			addX3Element(pList);
		}

	}

	@Override
	protected IX3Element newNodeTab(IX3Element aStruct) throws Exception {
		// When the superclass builds a son table from a CSDataPayloadTab structure, the result is
		// captured as pList; the cast relies on super returning that same type.
		IX3Element wResult = super.newNodeTab(aStruct);
		if (aStruct instanceof CSDataPayloadTab) {
			pList = (CSDataPayloadTab) wResult;
			initSonTab();
		}
		return wResult;
	}

	public void setCollectionProperty(CSchemaProperty collectionProperty) {
		pCollectionProperty = collectionProperty;
	}

	@Override
	public void setDescrElement(IX3Element aStructDescr) throws Exception {
		// Collection-info descriptors create a CSDataPayLoadColInfo bound to pList and the
		// descriptor; other CDescrSDataPayload go to the superclass, and descriptors of any other
		// type are ignored.
		if (aStructDescr instanceof CDescrSDataPayload) {
			if (((CDescrSDataPayload) aStructDescr)
					.isDescrCollectionInformation()) {
				if (pStructColInfo == null) {
					pStructColInfo = new CSDataPayLoadColInfo(this, getId()
							+ "_colinfo", getEntry(), pList,
							(CDescrSDataPayload) aStructDescr,
							this.pCollectionProperty);
				}
				pStructColInfo.setElementName(aStructDescr.getElementName());
				pStructColInfo.setElementNameId(aStructDescr.getElementNameId());
				pStructColInfo
						.setElementSDataName(((CDescrSDataPayload) aStructDescr)
								.getElementSDataName());
				pStructColInfo.setContractAdpater(getContractAdpater());

			} else
				super.setDescrElement(aStructDescr);
		}

	}

	@Override
	public void setElementSDataRsrcName(String aName) throws CXSDataException {
		super.setElementSDataRsrcName(aName);
		// Keeps the collection-info object on the same resource name, since it may serialize in
		// place of this node.
		if (this.pStructColInfo != null)
			pStructColInfo.setElementSDataRsrcName(getElementSDataRsrcName());
	}

	public void setList(CSDataPayloadTab pList) throws CXSDataException {
		this.pList = pList;
		if (pCollectionProperty != null && this.pList != null) {
			pCollectionProperty.getType().getName().replaceAll("sc:", "");
		}
		// Re-runs initSonTab so the id and the son follow the new table.
		initSonTab();
	}

	@Override
	public void setProviderContext(IProviderContext aProviderContext) {
		// Forwarded so that delegated serialization uses the same provider context.
		super.setProviderContext(aProviderContext);
		if (pStructColInfo != null)
			pStructColInfo.setProviderContext(aProviderContext);
	}

	@Override
	public void setSelect(String aSelect) {
		super.setSelect(aSelect);
		if (this.pList != null) {
			// The table receives the same select, so its rows are filtered in the same way.
			pList.setSelect(aSelect);
		}
	}

	@Override
	public Element toSDataXml(CXDomUtils aDom) throws CXSDataException {

		// si le collection info normal > serialization possible
		// autre > collectionInfo technicalColInf2
		if (pStructColInfo != null)
			return pStructColInfo.toSDataXml(aDom);

		// A nameless or technical collection yields null, so the parent writes nothing for it.
		try {
			if (getElementSDataName() == null
					|| (getElementSDataName()
							.equalsIgnoreCase(CDescrSDataPayload.TECHNICAL)))
				return null;

			Element wResultElt = toSDataXmlId(aDom);

			for (IX3Element item : getListElement()) {

				// Table rows that are payloads and not filter properties are written as id
				// elements only; the other rows are written in full with this node's provider
				// context.
				if (item instanceof CSDataPayloadTab) {
					// gere le filtre de combo filter
					for (IX3Element itemTab : ((CSDataPayloadTab) item)
							.getListElement()) {
						if (itemTab instanceof CSDataPayload
								&& !isFilterProperty((CSDataPayload) itemTab)) {
							Element wElem = ((ISDataPayLoad) itemTab)
									.toSDataXmlId(aDom);
							if (wElem != null)
								wResultElt.appendChild(wElem);
						} else {
							if (item instanceof ISDataPayLoad) {
								((ISDataPayLoad) itemTab)
										.setProviderContext(getProviderContext());
								Element wElem = ((ISDataPayLoad) itemTab)
										.toSDataXml(aDom);
								if (wElem != null)
									wResultElt.appendChild(wElem);
							}

						}
					}

				} else if (item instanceof ISDataPayLoad
						&& ((ISDataPayLoad) item).getElementSDataName() != null
						&& !((ISDataPayLoad) item).getElementSDataName()
								.equalsIgnoreCase(CDescrSDataPayload.TECHNICAL)) {

					// Only sons without a schema property, or whose relationship is not CHILD, are
					// written; included sons are written in full, non-included ones as ids, and in
					// both cases only when selected.
					if (item instanceof CSDataPayload
							&& (((CSDataPayload) item).getSchemaProperty() == null || ((CSDataPayload) item)
									.getSchemaProperty().getRelationship() != CSchemaDefs.ERelationShip.CHILD)) {
						((ISDataPayLoad) item)
								.setProviderContext(getProviderContext());
						Element wElem = null;
						if (!isIncludeProperty((ISDataPayLoad) item)) {
							if (isSelectProperty((ISDataPayLoad) item))
								wElem = ((ISDataPayLoad) item).toSDataXmlId(aDom);
						} else {
							if (isSelectProperty((ISDataPayLoad) item))
								wElem = ((ISDataPayLoad) item).toSDataXml(aDom);
						}
						if (wElem != null)
							wResultElt.appendChild(wElem);
					}
				} else if (item instanceof ISDataPayLoad
						&& item instanceof CSDataPayLoadSheet
						&& isFilterProperty((ISDataPayLoad) item)) {
					// Filter sheets are written in full, but only when selected.
					if (isSelectProperty((ISDataPayLoad) item)) {
						Element wElem = ((ISDataPayLoad) item).toSDataXml(aDom);
						if (wElem != null)
							wResultElt.appendChild(wElem);
					}
				}
			}
			return wResultElt;
		} catch (Exception e) {
			// Payload exceptions pass through unchanged; any other exception is wrapped in an
			// error diagnosis with an internal server error status.
			if (e instanceof CXSDataException)
				throw (CXSDataException) e;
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
	public Element toSDataXmlId(CXDomUtils aDom) throws CXSDataException {
		// Unlike toSDataXml, this method calls equalsIgnoreCase on the name without a null check,
		// so the SData name must already be set.
		if (getElementSDataName().equalsIgnoreCase(CDescrSDataPayload.TECHNICAL))
			return null;

		String resourceType = getElementSDataRsrcName();

		ISchema wSchema = getEntry().getSchema();
		String elemNode = getElementSDataName();
		if (resourceType != null) {
			CSchemaTypeResource wType = wSchema.findResourceType(resourceType);
			if (wType != null) {
				// A type from another schema is prefixed with that schema's id. Otherwise the
				// target namespace is registered under the prefix "null".
				if (!wType.getSchema().getId()
						.equalsIgnoreCase(wSchema.getId())) {
					// For example, a type from schema "s2" turns "lines" into "s2:lines", and the
					// s2 target namespace is registered under "s2".
					prefixSchema = wType.getSchema().getId();
					elemNode = prefixSchema + ":" + elemNode;
					getEntry().addNameSpace(prefixSchema,
							wType.getSchema().getTargetNameSpace());
				} else
					getEntry().addNameSpace("null",
							wType.getSchema().getTargetNameSpace());
			}
		}

		Element wResultElt = aDom.createElement(elemNode);
		CSchemaProperty wProp = getSchemaProperty();
		// The url is added only for a property that can be read and is supported.
		if (wProp != null && wProp.isCanGet() && !wProp.isUnsupported())
			wResultElt.setAttribute("sdata:url", buildUrl(null));

		addDeleteMissingCollection(wResultElt);
		return wResultElt;
	}

	@Override
	public Element toXml(CXDomUtils aDom) throws Exception {
		if (pStructColInfo != null)
			return pStructColInfo.toXml(aDom);
		return super.toXml(aDom);

	}

	@Override
	public Element toXmlId(CXDomUtils aDom) {
		if (pStructColInfo != null)
			return pStructColInfo.toXmlId(aDom);
		return super.toXmlId(aDom);
	}

	/**
	 * Gives the superclass id form even when pStructColInfo is set, which toXmlId would otherwise
	 * hand to that object.
	 */
	protected Element toXmlIdSub(CXDomUtils aDom) {
		return super.toXmlId(aDom);
	}

	@Override
	protected void updateStructureSon(CX3ElementNodeDescr aStructDescr)
			throws Exception {
		// Rebuilding the sons in the superclass can drop the table, so it is added back
		// afterwards.
		super.updateStructureSon(aStructDescr);

		if (this.pList != null)
			addX3Element(this.pList);

	}

	/*
	 * @brief updates the X3 key of the nested lists
	 */
	@Override
	public void updateX3Key() throws CXSDataException {
		// Only nested tables get their keys updated; this node's own key is left unchanged.
		for (IX3Element item : getListElement()) {
			if (item instanceof CSDataPayloadTab)
				((CSDataPayloadTab) item).updateX3Key();
		}
	}

}
