/*
 * Builds CSDataStructTech from reply XML parsed into a CX3Structure, reads its fields through
 * getters, sets request values and writes it back with toXml. It also checks the defaults for
 * missing or bad values, the reading of the ASDTECCOM block element by element, and a filter built
 * with no request.
 */
package com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.technical;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ixvodex.util.CXDomUtils;
import com.ixvodex.util.xml.CDomFacilities;
import com.zenvonor.x3.comm.protocol.object.CX3Structure;
import com.zenvonor.x3.comm.protocol.object.IX3Element;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.descr.CDescrSDataPayload;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

/**
 * The technical structure of a resource takes its values from the X3 reply structure, the
 * request's own values win, and it is written back to X3 in the same field names.
 */
class CSDataStructTechTest {

	/**
	 * The XML is parsed without namespace awareness and wrapped in a CX3Structure, and the
	 * remaining constructor arguments are null.
	 */
	private static CSDataStructTech readReply(String aXml) throws Exception {
		Element wElt = CDomFacilities.getDocument(aXml, false).getDocumentElement();
		return new CSDataStructTech(new CX3Structure(wElt), null, null, null, null);
	}

	@Test
	void replyValuesThenRequestValuesGoBackToX3() throws Exception {
		// Each field maps to a getter: RESKEY to getX3Key, RESUUID to getUuId, RESTIL to getTitle,
		// RESTIMSTP (epoch milliseconds) to getTimeStamp, URLTYP to getUrlType and FLGRETPAY to
		// getFlgReturnPayload.
		CSDataStructTech wTech = readReply("<ASDTEC ID=\"3\" ROOT=\"0\"><RESKEY>SO0001</RESKEY><RESUUID>6f1c</RESUUID>"
				+ "<RESTIL>Order SO0001</RESTIL><RESTIMSTP>1700000000000</RESTIMSTP><URLTYP>2</URLTYP>"
				+ "<FLGRETPAY>OK</FLGRETPAY></ASDTEC>");
		assertEquals("SO0001", wTech.getX3Key());
		assertEquals("6f1c", wTech.getUuId());
		assertEquals("Order SO0001", wTech.getTitle());
		assertEquals(new Date(1700000000000L), wTech.getTimeStamp());
		assertEquals(2, wTech.getUrlType());
		assertEquals("OK", wTech.getFlgReturnPayload());

		// Request values are set after the reply has been read; the key SO0002 and the new stamp
		// must win over the reply's SO0001 and 1700000000000.
		wTech.setAction("U");
		wTech.setKey("SO0002");
		wTech.setTimeStamp(new Date(1700000001000L));
		wTech.setIfNotMatchOrMatch("FM");
		wTech.setDebug((short) 0);
		// The output keeps the reply's root name ASDTEC.
		Element wOut = wTech.toXml(new CXDomUtils());
		assertEquals("ASDTEC", wOut.getNodeName());
		assertEquals("U", text(wOut, "ACTION"));
		assertEquals("SO0002", text(wOut, "RESKEY"));
		// The stamp is written back as its millisecond count in text.
		assertEquals("1700000001000", text(wOut, "RESTIMSTP"));
		assertEquals("FM", text(wOut, "IFMATCH"));
		assertEquals("0", text(wOut, "DBGFLG"));
	}

	@Test
	void noOrBadStampGivesNoTimeStamp() throws Exception {
		// A missing RESTIMSTP and one that cannot be parsed both give a null stamp rather than an
		// exception.
		assertNull(readReply("<ASDTEC ID=\"1\" ROOT=\"0\"><RESKEY>A</RESKEY></ASDTEC>").getTimeStamp());
		assertNull(readReply("<ASDTEC ID=\"1\" ROOT=\"0\"><RESTIMSTP>not a stamp</RESTIMSTP></ASDTEC>").getTimeStamp());
		// With no URLTYP the url type is -1.
		assertEquals(-1, readReply("<ASDTEC ID=\"1\" ROOT=\"0\"/>").getUrlType());
	}

	@Test
	void commBlockGivesItsKeysAndContext() throws Exception {
		// The ASDTECCOM_TABKEY element with TAB="1" is a table whose items share its name and each
		// hold one key.
		Element wElt = CDomFacilities.getDocument("<ASDTECCOM ID=\"1\" ROOT=\"0\"><CNTCOD>ORDERS</CNTCOD>"
				+ "<ASDTECCOM_TABKEY ID=\"2\" TAB=\"1\"><ASDTECCOM_TABKEY>K1</ASDTECCOM_TABKEY>"
				+ "<ASDTECCOM_TABKEY>K2</ASDTECCOM_TABKEY></ASDTECCOM_TABKEY><CTX>C1</CTX></ASDTECCOM>", false).getDocumentElement();
		// as the SData requests read the reply: the reply's first structure, element by element
		CSDataStructTechComm wComm = new CSDataStructTechComm();
		// Elements are fed one at a time, so the block must recognise each son by its name.
		for (IX3Element wItem : new CX3Structure(wElt).getListElement()) {
			wComm.addX3Element(wItem);
		}
		// The keys keep the table's order, K1 and then K2.
		assertEquals(List.of("K1", "K2"), wComm.getTabkey());
		assertEquals("C1", wComm.getCtx());
	}

	/** A filter built without a request has no rights level for its sons: its init says so. */
	@Test
	void filterWithoutRequestFailsItsInit() throws Exception {
		CDescrSDataPayload wDescr = new CDescrSDataPayload(CDomFacilities.getDocument("<ORDER/>", false).getDocumentElement(),
				new HashMap<>());
		CSDataStructTechFilter wFilter = new CSDataStructTechFilter(wDescr, null);
		// The NullPointerException is thrown by init, not by the constructor.
		assertThrows(NullPointerException.class, () -> wFilter.init(wDescr));
	}

	/**
	 * getElementsByTagName searches every level below aElt; if no element has that name, item(0)
	 * is null and the call fails with a NullPointerException.
	 */
	private static String text(Element aElt, String aName) {
		return aElt.getElementsByTagName(aName).item(0).getTextContent();
	}
}
