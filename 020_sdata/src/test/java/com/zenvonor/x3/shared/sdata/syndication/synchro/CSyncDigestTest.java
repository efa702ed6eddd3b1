/*
 * Builds a synchronisation digest with two entries, writes it to XML text, parses that text back,
 * and checks that the origin and every entry field survive. It then compares the read digest with
 * one that holds only the first endpoint, to check which entries the delta keeps.
 */
package com.zenvonor.x3.shared.sdata.syndication.synchro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ixvodex.util.CXDomUtils;
import com.ixvodex.util.xml.CDomFacilities;
import com.zenvonor.x3.shared.sdata.interfaces.synchro.ISyncDigestEntry;
import com.zenvonor.x3.shared.sdata.syndication.defs.CDefs;

import java.io.StringWriter;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

/**
 * A synchronisation digest written as sync:digest XML text (as a tracker stores it) and read back
 * gives the same origin and entries; the delta keeps the entries whose endpoint the other digest
 * lacks.
 */
class CSyncDigestTest {

	@Test
	void digestRoundTrip() throws Exception {
		// Formatting and then parsing cuts the date to what sDateTimeFormat keeps, so the stamp
		// compared after the round trip equals the one written.
		Date wStamp = CDefs.sDateTimeFormat.parse(CDefs.sDateTimeFormat.format(new Date(1_700_000_000_000L)));
		CSyncDigest wDigest = new CSyncDigest();
		wDigest.setOrigin("http://localhost/sdata/x3/erp/SEED/customers");
		wDigest.addEntry(new CSyncDigestEntry("http://localhost/sdata/x3/erp/SEED", 42L, 1, wStamp));
		wDigest.addEntry(new CSyncDigestEntry("http://crm/sdata/crm/SEED", 7L, 2, null));

		CXDomUtils wDom = new CXDomUtils();
		Element wXml = wDigest.toXml(wDom);
		StringWriter wText = new StringWriter();
		// Written out to text and parsed again, as a tracker stores it, rather than reused as a
		// DOM element.
		wDigest.flushElement(wXml, wText, false);

		Element wParsed = CDomFacilities.getDocument(wText.toString(), true).getDocumentElement();
		CSyncDigest wRead = (CSyncDigest) new CSyncDigest().fromXml(wParsed);
		assertEquals(wDigest.getOrirgin(), wRead.getOrirgin());
		List<ISyncDigestEntry> wEntries = wRead.getDigestEntries();
		assertEquals(2, wEntries.size());
		// The lookup is given only part of the endpoint, "localhost" or "crm", and still finds the
		// entry.
		ISyncDigestEntry wFirst = wRead.getEntryFromEndPoint("localhost");
		assertNotNull(wFirst);
		assertEquals(42L, wFirst.getTick());
		assertEquals(1, wFirst.getConflictPriority());
		assertEquals(wStamp, wFirst.getStamp());
		assertEquals(7L, wRead.getEntryFromEndPoint("crm").getTick());

		CSyncDigest wOther = new CSyncDigest();
		wOther.addEntry(new CSyncDigestEntry("http://localhost/sdata/x3/erp/SEED", 40L, 1, wStamp));
		// The other digest holds the localhost endpoint with tick 40; a different tick does not
		// put that entry in the delta, so only the crm entry remains.
		List<ISyncDigestEntry> wDelta = wRead.getDeltaListEntry(wOther);
		assertEquals(1, wDelta.size());
		assertEquals("http://crm/sdata/crm/SEED", wDelta.get(0).getEndpoint());
		// Computing the delta does not add the missing entry to the other digest.
		assertNull(wOther.getEntryFromEndPoint("crm"));
	}
}
