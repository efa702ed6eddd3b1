package com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.technical;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ixvodex.util.CXDomUtils;
import com.ixvodex.util.xml.CDomFacilities;
import com.zenvonor.x3.comm.protocol.object.CX3Structure;

import java.util.Date;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

/**
 * The technical structure of a resource takes its values from the X3 reply structure, the
 * request's own values win, and it is written back to X3 in the same field names.
 */
class CSDataStructTechTest {

	private static CSDataStructTech readReply(String aXml) throws Exception {
		Element wElt = CDomFacilities.getDocument(aXml, false).getDocumentElement();
		return new CSDataStructTech(new CX3Structure(wElt), null, null, null, null);
	}

	@Test
	void replyValuesThenRequestValuesGoBackToX3() throws Exception {
		CSDataStructTech wTech = readReply("<ASDTEC ID=\"3\" ROOT=\"0\"><RESKEY>SO0001</RESKEY><RESUUID>6f1c</RESUUID>"
				+ "<RESTIL>Order SO0001</RESTIL><RESTIMSTP>1700000000000</RESTIMSTP><URLTYP>2</URLTYP>"
				+ "<FLGRETPAY>OK</FLGRETPAY></ASDTEC>");
		assertEquals("SO0001", wTech.getX3Key());
		assertEquals("6f1c", wTech.getUuId());
		assertEquals("Order SO0001", wTech.getTitle());
		assertEquals(new Date(1700000000000L), wTech.getTimeStamp());
		assertEquals(2, wTech.getUrlType());
		assertEquals("OK", wTech.getFlgReturnPayload());

		wTech.setAction("U");
		wTech.setKey("SO0002");
		wTech.setTimeStamp(new Date(1700000001000L));
		wTech.setIfNotMatchOrMatch("FM");
		wTech.setDebug((short) 0);
		Element wOut = wTech.toXml(new CXDomUtils());
		assertEquals("ASDTEC", wOut.getNodeName());
		assertEquals("U", text(wOut, "ACTION"));
		assertEquals("SO0002", text(wOut, "RESKEY"));
		assertEquals("1700000001000", text(wOut, "RESTIMSTP"));
		assertEquals("FM", text(wOut, "IFMATCH"));
		assertEquals("0", text(wOut, "DBGFLG"));
	}

	@Test
	void noOrBadStampGivesNoTimeStamp() throws Exception {
		assertNull(readReply("<ASDTEC ID=\"1\" ROOT=\"0\"><RESKEY>A</RESKEY></ASDTEC>").getTimeStamp());
		assertNull(readReply("<ASDTEC ID=\"1\" ROOT=\"0\"><RESTIMSTP>not a stamp</RESTIMSTP></ASDTEC>").getTimeStamp());
		assertEquals(-1, readReply("<ASDTEC ID=\"1\" ROOT=\"0\"/>").getUrlType());
	}

	private static String text(Element aElt, String aName) {
		return aElt.getElementsByTagName(aName).item(0).getTextContent();
	}
}
