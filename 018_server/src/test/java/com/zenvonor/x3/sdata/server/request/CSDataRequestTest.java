/*
 * Checks that CSDataRequest sorts SData URLs by their path segments, and splits a resource URL
 * into its parts. Each assertion builds a fresh request through parse, so no state passes from one
 * case to the next.
 */
package com.zenvonor.x3.sdata.server.request;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zenvonor.x3.shared.bundles.EHttpMethod;
import com.zenvonor.x3.shared.sdata.interfaces.request.IRequest.ERequestTypeMethod;

import org.junit.jupiter.api.Test;

/**
 * The SData URL decides which handler gets the request: the registry, a contract resource or
 * collection, or a synchronisation request (whose kind also depends on the HTTP method).
 */
class CSDataRequestTest {

	private static final String BASE = "http://localhost:8124/sdata/";

	/**
	 * Passes the relative path together with the full URL, which is BASE followed by the unchanged
	 * path.
	 */
	private static CSDataRequest parse(String aUri, EHttpMethod aMethod) throws Exception {
		return new CSDataRequest(aUri, BASE + aUri, aMethod);
	}

	@Test
	void urlGivesTheKindOfRequest() throws Exception {
		assertEquals(ERequestTypeMethod.ENDPOINTS, parse("/$system/registry/endpoints", EHttpMethod.GET).getKind());
		// Only checks that the bare system path parses without throwing; its kind is not asserted.
		assertDoesNotThrow(() -> parse("/$system", EHttpMethod.GET));

		// Segments x3, erp, SEED and SOH('SO0001') become application, contract, data set and
		// resource kind, with the quoted text as the id.
		CSDataRequest wResource = parse("/x3/erp/SEED/SOH('SO0001')", EHttpMethod.GET);
		assertEquals(ERequestTypeMethod.RESOURCE, wResource.getKind());
		assertEquals("x3", wResource.getApplication());
		assertEquals("erp", wResource.getContract());
		assertEquals("SEED", wResource.getDataSet());
		assertEquals("SOH", wResource.getResourceKind());
		assertEquals("SO0001", wResource.getResourceId());

		assertEquals(ERequestTypeMethod.COLLECTION, parse("/x3/erp/SEED/SOH", EHttpMethod.GET).getKind());
		assertEquals(ERequestTypeMethod.DATASET, parse("/x3/erp/SEED", EHttpMethod.GET).getKind());
		assertEquals(ERequestTypeMethod.SYNCDIGEST, parse("/x3/erp/SEED/SOH/$syncDigest", EHttpMethod.GET).getKind());
	}

	@Test
	void syncSourceKindFollowsTheMethod() throws Exception {
		assertEquals(ERequestTypeMethod.SYNCSOURCE, parse("/x3/erp/SEED/SOH/$syncSource", EHttpMethod.POST).getKind());
		// The same URL with an id gives a page for GET and a delete for DELETE.
		CSDataRequest wPage = parse("/x3/erp/SEED/SOH/$syncSource('T42')", EHttpMethod.GET);
		assertEquals(ERequestTypeMethod.SYNCSOURCEPAGE, wPage.getKind());
		assertEquals("T42", wPage.getSyncSourceId());
		assertEquals(ERequestTypeMethod.SYNCSOURCEDELETE, parse("/x3/erp/SEED/SOH/$syncSource('T42')", EHttpMethod.DELETE).getKind());
	}
}
