/*
 * Writes a named contract with toXml and checks the namespace URI of the root element and of its
 * first child.
 */
package com.zenvonor.x3.shared.sdata.syndication.defs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ixvodex.util.CXDomUtils;
import com.zenvonor.x3.shared.sdata.syndication.registry.CSDataContract;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

/**
 * The registry's elements are written in the SData registry namespace.
 */
class CDefsTest {

	@Test
	void aContractIsInTheRegistryNamespace() {
		CSDataContract wContract = new CSDataContract();
		wContract.setName("ORDERS");

		// A fresh CXDomUtils supplies the document in which the contract is written.
		Element wElt = wContract.toXml(new CXDomUtils());

		assertEquals(CSDataDefs.SDataRegistryNameSpace, wElt.getNamespaceURI());
		// The first child is checked as well, so a child written outside the registry namespace
		// fails here.
		assertEquals(CSDataDefs.SDataRegistryNameSpace, wElt.getFirstChild().getNamespaceURI());
	}
}
