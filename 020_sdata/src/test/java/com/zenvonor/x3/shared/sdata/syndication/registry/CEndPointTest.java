/*
 * Writes an endpoint with toXml, finds its alive-stamp element, and reads only that element into a
 * blank endpoint, which must then hold the same Date.
 */
package com.zenvonor.x3.shared.sdata.syndication.registry;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ixvodex.util.CXDomUtils;
import com.zenvonor.x3.shared.sdata.syndication.defs.CDefs;

import java.util.Date;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

/**
 * An endpoint's alive stamp, written by toXml, reads back through setReadedElement.
 */
class CEndPointTest {

	@Test
	void aliveStampReadsBack() throws Exception {
		CEndPoint wEndPoint = new CEndPoint("http://localhost/sdata/", "CUR", 10);
		wEndPoint.setAliveStamp(new Date(1_700_000_000_000L));
		Element wXml = wEndPoint.toXml(new CXDomUtils());
		// The "*" namespace matches the stamp whatever namespace toXml gives it, and item(0) takes
		// the first match.
		Element wStamp = (Element) wXml.getElementsByTagNameNS("*", CDefs.ERegistry.ALIVESTAMP.getName()).item(0);

		CEndPoint wRead = new CEndPoint();
		// Only the stamp element is read, so the test covers the stamp's own round trip and
		// nothing else.
		wRead.setReadedElement(wStamp, CDefs.ERegistry.ALIVESTAMP);
		// Dates compare to the millisecond, so a stamp written or read with less precision fails.
		assertEquals(new Date(1_700_000_000_000L), wRead.getAliveStamp());
	}
}
