/*
 * Reads the collection title and delete-missing flag from the X3 elements of the structure the
 * first time each is asked for, keeps them, and lets setters override them. toXml writes both as
 * children of the element built by toXmlFirst; toSDataXml gives nothing, so this part never
 * reaches the SData client.
 */
package com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.technical;

import com.ixvodex.util.CXDomUtils;
import com.ixvodex.util.CXStringUtils;
import com.zenvonor.x3.comm.protocol.object.CListOfStructure;
import com.zenvonor.x3.comm.protocol.object.CX3ElementNodeStructure;
import com.zenvonor.x3.comm.protocol.object.CX3StructElem;
import com.zenvonor.x3.comm.protocol.object.CX3Structure;
import com.zenvonor.x3.comm.protocol.object.IX3Element;
import com.zenvonor.x3.shared.sdata.exception.CXSDataException;
import com.zenvonor.x3.shared.sdata.interfaces.request.IRequest;
import com.zenvonor.x3.shared.sdata.syndication.sdata.CSDataEntry;

import org.w3c.dom.Element;

/**
 * Technical structure of a collection: its title (COLTTL) and its delete-missing flag (FLGDELMIS,
 * 1 = deleteMissing false, 2 = deleteMissing true).
 */
public class CSDataStructTechCol extends CSDataTech implements ISDataStructTechnical {

	public static final String COLTTL = "COLTTL";
	public static final String FLGDELMIS = "FLGDELMIS";

	private String colTil;
	private short flgDelMis = -1;

	public CSDataStructTechCol(CX3Structure aStruct, CX3ElementNodeStructure aFather, CSDataEntry aEntry, CListOfStructure aListOf, IRequest aContract) throws CXSDataException {
		super(aStruct, aFather, aEntry, aListOf, aContract);
	}

	public CSDataStructTechCol(CX3ElementNodeStructure aFather, CSDataEntry aEntry, CListOfStructure aListOf, IRequest aContract) {
		super(aFather, aEntry, aListOf, aContract);
	}

	/**
	 * Only CX3StructElem items are looked at, matched by name or name id without regard to case;
	 * when several match, the last one wins, and when none does the result is null.
	 */
	private String getX3Value(String aName) {
		String wValue = null;
		for (IX3Element item : getListElement()) {
			if (item instanceof CX3StructElem && (aName.equalsIgnoreCase(item.getElementName()) || aName.equalsIgnoreCase(item.getElementNameId()))) {
				wValue = ((CX3StructElem) item).getValue();
			}
		}
		return wValue;
	}

	public String getColTil() {
		// A null title means not yet read; when X3 holds no title the field stays null and the
		// lookup runs again on every call.
		if (colTil == null) {
			colTil = getX3Value(COLTTL);
		}
		return colTil;
	}

	public void setColTil(String aColTil) {
		colTil = aColTil;
	}

	/** -1 while X3 gave no flag */
	public short getflgDelMis() {
		// -1 is the "not read" mark; text that does not parse also falls back to -1, so the lookup
		// is retried next time, while " 2 " trims and parses to 2.
		if (flgDelMis == -1) {
			String wFlag = getX3Value(FLGDELMIS);
			if (wFlag != null) {
				flgDelMis = CXStringUtils.strToShort(wFlag.trim(), (short) -1);
			}
		}
		return flgDelMis;
	}

	public void setflgDelMis(short aFlag) {
		flgDelMis = aFlag;
	}

	@Override
	public Element toXml(CXDomUtils aDom) throws Exception {
		Element wElt = toXmlFirst(aDom);
		Element wElement = aDom.createElement(COLTTL);
		// A missing title is written as empty text.
		wElement.setTextContent(getColTil() == null ? "" : getColTil());
		wElt.appendChild(wElement);
		wElement = aDom.createElement(FLGDELMIS);
		// The -1 mark is written as empty text, never as "-1".
		wElement.setTextContent(getflgDelMis() == -1 ? "" : Short.toString(getflgDelMis()));
		wElt.appendChild(wElement);
		return wElt;
	}

	/** the collection's technical part is not sent to the SData client */
	@Override
	public Element toSDataXml(CXDomUtils aDom) throws CXSDataException {
		return null;
	}
}
