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

import java.util.Date;

import org.w3c.dom.Element;

/**
 * Technical structure of one resource (the "sdataTechnicV1" structure of a payload): the X3 key,
 * uuid, action, title, time stamp, url type and debug flag exchanged with the X3 sub-program.
 * Values come from the X3 elements of the structure (DBGFLG, ACTION, RESKEY, RESUUID, RESTIL,
 * RESTIMSTP, URLTYP, IFMATCH) unless set here, and are written back by toXml.
 */
public class CSDataStructTech extends CSDataTech implements ISDataStructTechnical {

	public static final String RESKEY = "RESKEY";
	public static final String RESUUID = "RESUUID";
	public static final String ACTION = "ACTION";
	public static final String RESTIL = "RESTIL";
	public static final String RESTIMSTP = "RESTIMSTP";
	public static final String URLTYP = "URLTYP";
	public static final String DBGFLG = "DBGFLG";
	public static final String IFMATCH = "IFMATCH";
	public static final String FLGRETPAY = "FLGRETPAY";

	private String x3Key;
	private String uuId;
	private String action;
	private String title;
	private Date timeStamp;
	private String ifNotMatchOrMatch;
	/**
	 * -1 means no URLTYP has been read yet. It stays -1, and is read again on each call, while the
	 * value is absent or not a number.
	 */
	private int urlType = -1;

	public CSDataStructTech(CX3Structure aStruct, CX3ElementNodeStructure aFather, CSDataEntry aEntry, CListOfStructure aListOf, IRequest aContract) throws CXSDataException {
		super(aStruct, aFather, aEntry, aListOf, aContract);
	}

	public CSDataStructTech(CX3ElementNodeStructure aFather, CSDataEntry aEntry, CListOfStructure aListOf, IRequest aContract) {
		super(aFather, aEntry, aListOf, aContract);
	}

	public CSDataStructTech(CSDataEntry aEntry, IRequest aContract) {
		super(aEntry, aContract);
	}

	/** value of the X3 field aName held by this structure, null when absent */
	protected String getX3Value(String aName) {
		// The match ignores case and accepts the name or the name id. There is no break, so when a
		// field repeats, the last one wins.
		String wValue = null;
		for (IX3Element item : getListElement()) {
			if (item instanceof CX3StructElem && (aName.equalsIgnoreCase(item.getElementName()) || aName.equalsIgnoreCase(item.getElementNameId()))) {
				wValue = ((CX3StructElem) item).getValue();
			}
		}
		return wValue;
	}

	/** an empty key counts as unset (as in CSDataPayloadKey): the RESKEY the structure holds */
	@Override
	public String getX3Key() {
		// An empty key counts as unset, but a RESKEY in the structure replaces it only when
		// present. Other getters treat only null as unset.
		if ((x3Key == null || x3Key.length() == 0) && getX3Value(RESKEY) != null) {
			x3Key = getX3Value(RESKEY);
		}
		return x3Key;
	}

	@Override
	public void setX3Key(String aKey) {
		x3Key = aKey;
	}

	public void setKey(String aKey) {
		x3Key = aKey;
	}

	@Override
	public String getUuId() {
		if (uuId == null) {
			uuId = getX3Value(RESUUID);
		}
		return uuId;
	}

	@Override
	public void setUuId(String aUuid) {
		uuId = aUuid;
	}

	public String getAction() {
		if (action == null) {
			action = getX3Value(ACTION);
		}
		return action;
	}

	@Override
	public void setAction(String aAction) {
		action = aAction;
	}

	public String getTitle() {
		if (title == null) {
			title = getX3Value(RESTIL);
		}
		return title;
	}

	public void setTitle(String aTitle) {
		title = aTitle;
	}

	/** the X3 time stamp is the count of milliseconds as text; null when X3 gave none */
	public Date getTimeStamp() {
		if (timeStamp == null) {
			String wStamp = getX3Value(RESTIMSTP);
			if (wStamp != null && wStamp.trim().length() != 0) {
				// Text that is not a number gives -1. That and any negative value leave the stamp
				// null, to be read again next call. "1700000000000" gives new
				// Date(1700000000000L).
				long wMillis = CXStringUtils.strToLong(wStamp.trim(), -1L);
				if (wMillis >= 0) {
					timeStamp = new Date(wMillis);
				}
			}
		}
		return timeStamp;
	}

	public void setTimeStamp(Date aTimeStamp) {
		timeStamp = aTimeStamp;
	}

	public String getIfNotMatchOrMatch() {
		return ifNotMatchOrMatch;
	}

	/** "FM" for If-Match, "FNM" for If-None-Match */
	public void setIfNotMatchOrMatch(String aFlag) {
		ifNotMatchOrMatch = aFlag;
	}

	/** "OK" when X3 accepted the ETag condition sent with the request and returned the payload */
	public String getFlgReturnPayload() {
		return getX3Value(FLGRETPAY);
	}

	@Override
	public int getUrlType() {
		if (urlType == -1) {
			String wType = getX3Value(URLTYP);
			if (wType != null) {
				urlType = CXStringUtils.strToInt(wType.trim(), -1);
			}
		}
		return urlType;
	}

	@Override
	public void setDebug(short aDebugFlag) {
		setDebugger(aDebugFlag);
	}

	@Override
	public Element toXml(CXDomUtils aDom) throws Exception {
		Element wElt = toXmlFirst(aDom);
		// Fields go out in a fixed order, each through the getter, so values read from X3 are sent
		// back unless set here.
		addChild(aDom, wElt, DBGFLG, Integer.toString(getDebugger()));
		addChild(aDom, wElt, ACTION, getAction());
		addChild(aDom, wElt, RESKEY, getX3Key());
		addChild(aDom, wElt, RESUUID, getUuId());
		addChild(aDom, wElt, RESTIL, getTitle());
		Date wStamp = getTimeStamp();
		// The stamp is written as milliseconds, the form getTimeStamp reads.
		addChild(aDom, wElt, RESTIMSTP, wStamp == null ? null : Long.toString(wStamp.getTime()));
		// An unknown type is written as "-1".
		addChild(aDom, wElt, URLTYP, Integer.toString(getUrlType()));
		addChild(aDom, wElt, IFMATCH, getIfNotMatchOrMatch());
		return wElt;
	}

	private void addChild(CXDomUtils aDom, Element aFather, String aName, String aValue) {
		Element wElement = aDom.createElement(aName);
		// A null value still writes the element, with empty text.
		wElement.setTextContent(aValue == null ? "" : aValue);
		aFather.appendChild(wElement);
	}

	/** a technical structure is not part of the SData payload sent to the client */
	@Override
	public Element toSDataXml(CXDomUtils aDom) throws CXSDataException {
		return null;
	}
}
