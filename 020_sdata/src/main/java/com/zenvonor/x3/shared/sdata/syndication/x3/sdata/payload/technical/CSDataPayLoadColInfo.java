/*
 * Models one resource collection inside an X3 payload: it holds the collection's title, a
 * delete-missing flag and a list of child resources, and it writes them either as X3 XML (toXml)
 * or as SData XML (toSDataXml). Attaching a father through setFather reads FLGDELMIS and COLTIL
 * from the father's elements. setList replaces each payload child with a lightweight technical
 * struct that keeps only its name and key. flgDelMis stays at -1 until a value is found, and
 * getflgDelMis then falls back to scanning this object's own elements.
 */
package com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.technical;

import com.ixvodex.util.CXDomUtils;
import com.ixvodex.util.CXStringUtils;
import com.zenvonor.x3.comm.protocol.object.CX3ElementNodeStructure;
import com.zenvonor.x3.comm.protocol.object.CX3StructElem;
import com.zenvonor.x3.comm.protocol.object.CX3Structure;
import com.zenvonor.x3.comm.protocol.object.IX3Element;
import com.zenvonor.x3.shared.sdata.exception.CXSDataException;
import com.zenvonor.x3.shared.sdata.interfaces.ISDataPayLoad;
import com.zenvonor.x3.shared.sdata.syndication.schema.CSchemaProperty;
import com.zenvonor.x3.shared.sdata.syndication.schema.CSchemaResourceKind;
import com.zenvonor.x3.shared.sdata.syndication.schema.CSchemaTypeCollection;
import com.zenvonor.x3.shared.sdata.syndication.schema.CSchemaTypeResource;
import com.zenvonor.x3.shared.sdata.syndication.schema.ISchema;
import com.zenvonor.x3.shared.sdata.syndication.sdata.CSDataEntry;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.CSDataPayLoadSheet;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.CSDataPayload;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.CSDataPayloadCol;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.CSDataPayloadTab;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.descr.CDescrSDataPayload;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.descr.IDescrSDataPayLoad;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class CSDataPayLoadColInfo extends CSDataPayloadCol implements ISDataStructTechnical, ISDataPayloadColInfo {
	/**
	 * Stubs built by setList; the list is never emptied, so each later setList call puts the
	 * earlier stubs back into the list as well.
	 */
	private final List<CSDataStructTech> ptabStruct = new ArrayList<CSDataStructTech>();
	private String colTil;
	/**
	 * -1 means the flag is not known yet; addDeleteMissingCollection turns 1 into deleteMissing
	 * false and 2 into true.
	 */
	private short flgDelMis = -1;

	public CSDataPayLoadColInfo(final CX3Structure aX3Structure, final CSDataEntry aEntry, final CX3ElementNodeStructure aFather) throws CXSDataException {
		super(aX3Structure, aEntry);
		setFather(aFather);
	}

	public CSDataPayLoadColInfo(final CX3Structure aX3Structure, final CSDataEntry aEntry) throws CXSDataException {
		super(aX3Structure, aEntry);
	}

	public CSDataPayLoadColInfo(final Element aPayLoad, final CSDataEntry aEntry, final CSchemaResourceKind aResourcekind, final CSDataPayloadTab aList) throws CXSDataException {
		super(aPayLoad, aEntry, aResourcekind, aList);
	}

	public CSDataPayLoadColInfo(final CSDataEntry aEntry, final CSDataPayloadTab aList) {
		super(aEntry, aList);
	}

	public CSDataPayLoadColInfo(final Element aPayLoad, final CSDataEntry aEntry, final CSDataPayloadTab aList) throws CXSDataException {
		super(aPayLoad, aEntry, aList);
	}

	/**
	 * récupère FLGDELMIS et COLTIL dans la structure du père
	 */
	@Override
	public void setFather(final IX3Element wFather) {
		super.setFather(wFather);
		// Only node structures are scanned; any other father is stored by super but yields neither
		// flag nor title.
		if (wFather instanceof CX3ElementNodeStructure) {
			for (IX3Element item : ((CX3ElementNodeStructure) wFather).getListElement()) {
				if (item instanceof CX3StructElem) {
					if (item.getElementName().equalsIgnoreCase("FLGDELMIS")) {
						// An unparsable value falls back to -1, so the flag stays unknown and
						// getflgDelMis may still look for it later.
						this.flgDelMis = CXStringUtils.strToShort(((CX3StructElem) item).getValue(), (short) -1);
					} else {
						if (item.getElementName().equalsIgnoreCase("COLTIL")) {
							this.colTil = ((CX3StructElem) item).getValue();
						}
					}
				}
			}
		}
	}

	/**
	 * setFather must run before setList, because setList passes getFather() to each technical stub
	 * it builds.
	 */
	public CSDataPayLoadColInfo(final CX3ElementNodeStructure aFather, final String aId, final CSDataEntry aEntry, final CSDataPayloadTab aList, final CDescrSDataPayload aDescr, final CSchemaProperty aCollectionType)
			throws CXSDataException {
		super(aEntry, aList);
		setCollectionProperty(aCollectionType);
		setId(aId);
		setFather(aFather);
		setList(aList);
		setDescrElement(aDescr);
	}

	public CSDataPayLoadColInfo(final CX3ElementNodeStructure aFather, final String aId, final CSDataEntry aEntry, final CSchemaProperty aCollectionType) {
		super(aEntry);
		setCollectionProperty(aCollectionType);
		setId(aId);
		setFather(aFather);
	}

	/**
	 * Does nothing, so the description passed to the full constructor is discarded.
	 */
	@Override
	public void setDescrElement(final IX3Element aStructDescr) {
	}

	@Override
	public void setElementSDataName(final String aElementSDataName) throws CXSDataException {
		super.setElementSDataName(aElementSDataName);
		try {

			// Resolves the item resource name in four steps: the request's resource kind, then its
			// property for this collection, then that property's collection type, then the kind
			// named by that type with the "sc:" prefix removed (for example "sc:LINE" becomes
			// "LINE").
			final ISchema wSchema = this.getEntry().getRequest().getAdapter().getSchema();

			final CSchemaResourceKind wRsrcKind = wSchema.getResourceKind(this.getEntry().getRequest().getResourceKind());
			final CSchemaTypeResource wType = (CSchemaTypeResource) wRsrcKind.getType();
			final CSchemaProperty wProp = wType.getProperty(this.getElementSDataName());
			final CSchemaTypeCollection wCol = (CSchemaTypeCollection) wProp.getType();
			final CSchemaResourceKind wRsrcKind2 = wSchema.getResourceKind(wCol.getName().replaceAll("sc:", ""));
			final String aNAme = wRsrcKind2.getName();

			// la classe fille contient une répétition de resources qui doivent
			// être rajoutées dans le xml de sortie
			// Ces resources sont à mettre à jour...
			for (IX3Element item : this.getList().getListElement()) {
				// Children that are not ISDataPayLoad keep their name; any exception in the schema
				// lookup leaves every child unchanged without notice.
				if (item instanceof ISDataPayLoad) {
					((ISDataPayLoad) item).setElementSDataName(aNAme);
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public boolean setElement(final IX3Element aElem, final IDescrSDataPayLoad aDescr) throws CXSDataException {
		boolean ok = true;
		// COLTTL must equal the element name, or it must appear inside the name id; RESCOL may
		// appear inside either one. The method returns false for any other element, so the caller
		// knows this object did not take it.
		if (aElem.getElementName().equals("COLTTL") || ((aElem.getElementNameId() != null) && aElem.getElementNameId().contains("COLTTL"))) {
			if (aElem instanceof CSDataPayLoadSheet) {
				this.setColTil(((CSDataPayLoadSheet) aElem).getValue());
			}
		} else {
			if (aElem.getElementName().contains("RESCOL") || ((aElem.getElementNameId() != null) && aElem.getElementNameId().contains("RESCOL"))) {
				if (aElem instanceof CSDataPayloadTab) {
					this.setList((CSDataPayloadTab) aElem);
				}
			} else {
				ok = false;
			}
		}
		return ok;
	}

	@Override
	public String getColTil() {
		return colTil;
	}

	@Override
	public void setColTil(final String colTil) {
		this.colTil = colTil;
	}

	/**
	 * copie CX3 en CSData : on fait le moins d'itérations possibles sur la sub List. - on remplace les payloads par des tabStruct
	 */
	@Override
	public void setList(final CSDataPayloadTab atab) throws CXSDataException {
		CSDataStructTech wTech;
		for (IX3Element wItem : atab.getListElement()) {
			if (wItem instanceof CSDataPayload) {
				// Each payload child becomes an ASDRESV1/RESCOL stub that carries the payload's
				// resource name and X3 key, and whose own children are cleared so that only
				// identity is sent.
				wTech = new CSDataStructTech((CSDataPayload) wItem, (CSDataPayloadCol) this.getFather(), this.getEntry(), this.getAllStructure(), this.getEntry().getRequest());
				wTech.setElementName("ASDRESV1");
				wTech.setElementNameId("RESCOL");
				wTech.setElementSDataName(((CSDataPayload) wItem).getElementSDataRsrcName());
				wTech.setKey(((CSDataPayload) wItem).getKey().getX3Key());
				wTech.getListElement().clear();
				this.ptabStruct.add(wTech);
			}
		}
		super.setList(atab);
		// Rebuilding the list from ptabStruct drops every child that was not a CSDataPayload.
		super.getList().getListElement().clear();
		super.getList().getListElement().addAll(this.ptabStruct);
	}

	@Override
	public int getX3Id() {
		// The collection has no id of its own and reports its father's.
		return this.getFather().getX3Id();
	}

	@Override
	public Element toXml(CXDomUtils aDom) {
		final Element wElt = aDom.createElement(this.getElementName());
		wElt.setAttribute("ID", Integer.toString(this.getX3Id()));

		if (isRoot()) {
			wElt.setAttribute("ROOT", "1");
		} else {
			wElt.setAttribute("ROOT", "0");
		}

		Element wElement = aDom.createElement("COLTTL");
		wElement.setTextContent(this.getColTil());
		wElt.appendChild(wElement);

		// The wrapper is named after this element, so "XCOL" gives "XCOL_RESCOL"; only
		// CX3Structure children are added, in their id form.
		wElement = aDom.createElement(this.getElementName() + "_RESCOL");
		for (IX3Element item : this.getList().getListElement()) {
			if ((item != null) && (item instanceof CX3Structure)) {
				final Element wElement2 = ((CX3Structure) item).toXmlId(aDom);
				if (wElement2 != null) {
					wElement.appendChild(wElement2);
				}
			}
		}
		wElt.appendChild(wElement);

		return wElt;
	}

	@Override
	protected void addDeleteMissingCollection(Element wResultElt) {
		// Any value other than 1 or 2, including -1 and 0, adds no attribute.
		int vdelFlag = this.getflgDelMis();

		if (vdelFlag == 1) {
			wResultElt.setAttribute("sdata:deleteMissing", "false");
		} else if (vdelFlag == 2) {
			wResultElt.setAttribute("sdata:deleteMissing", "true");
		}
	}

	@Override
	public Element toSDataXml(CXDomUtils aDom) {
		// on ne passe pas dans la liste du pere
		Element wResultElt = null;
		try {
			// Returning null leaves the whole collection out of the SData output.
			if ((this.getElementSDataName() == null) || this.getElementSDataName().equalsIgnoreCase(CDescrSDataPayload.TECHNICAL)) {
				return null;
			}
			// The else branch handles filtered ISDataPayLoad items; list items of any other type
			// are skipped.
			wResultElt = this.toSDataXmlId(aDom);

			if (this.getList() != null) {
				for (IX3Element item : this.getList().getListElement()) {
					// Both branches first rename each item to the father's resource name and share
					// the provider context; items that are not filtered add only their id form.
					if ((item instanceof ISDataPayLoad) && (!isFilterProperty((ISDataPayLoad) item))) {
						((ISDataPayLoad) item).setElementSDataName(((CSDataPayloadCol) this.getFather()).getElementSDataRsrcName());
						((ISDataPayLoad) item).setProviderContext(this.getProviderContext());
						Element wItemElt = ((ISDataPayLoad) item).toSDataXmlId(aDom);
						if (wItemElt != null) {
							wResultElt.appendChild(wItemElt);
						}
					} else if (item instanceof ISDataPayLoad) {
						((ISDataPayLoad) item).setElementSDataName(((CSDataPayloadCol) this.getFather()).getElementSDataRsrcName());
						((ISDataPayLoad) item).setProviderContext(this.getProviderContext());
						Element wItemElt = ((ISDataPayLoad) item).toSDataXml(aDom);
						if (wItemElt != null) {
							wResultElt.appendChild(wItemElt);
						}
					}
				}
			}

			return wResultElt;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	public short getflgDelMis() {
		// The loop stops at the first FLGDELMIS. An unparsable value becomes 0 here rather than
		// -1, so a bad value is looked up only once, while a missing FLGDELMIS keeps the flag at
		// -1 and the scan repeats on every call.
		if ((flgDelMis == -1) && (this.getListElement() != null)) {
			for (int i = 0; (i < this.getListElement().size()) && (flgDelMis == -1); i++) {
				final IX3Element item = this.getListElement().get(i);
				if ((item != null) && (item instanceof CX3StructElem)) {
					if (item.getElementName().equalsIgnoreCase("FLGDELMIS")) {
						this.flgDelMis = CXStringUtils.strToShort(((CX3StructElem) item).getValue(), (short) 0);
					}
				}
			}
		}
		return flgDelMis;
	}

}
