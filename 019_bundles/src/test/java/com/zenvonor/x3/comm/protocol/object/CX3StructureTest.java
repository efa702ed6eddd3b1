/*
 * Builds X3 structures in memory and checks three paths through them: a structure dumped with
 * DumpXml and read back by CX3StructureXmlContext must give the same tree and the same string; a
 * CX3StructureTraverserDescr fed an XSD by an inline retriever must reorder, complete and restrict
 * the fields; and a CDescrStructure must describe a table's items from a second structure
 * document. The helpers parse and customer are shared, and each test builds its own structures, so
 * no state passes between tests.
 */
package com.zenvonor.x3.comm.protocol.object;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenvonor.x3.comm.protocol.object.descr.CDescrStructure;
import com.zenvonor.x3.comm.protocol.object.descr.IDescriptionRetreiver;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

/**
 * An X3 structure written in its XML form and read back, and a description applied to it; a table
 * typed by a structure document is described by that document.
 */
class CX3StructureTest {

	/**
	 * Namespace awareness lets getLocalName answer "element" or "schema" without the xsd prefix;
	 * the description code also strips a prefix from the node name when there is no local name, so
	 * both cases reach the same names.
	 */
	private static Document parse(String aXml) throws Exception {
		DocumentBuilderFactory wFactory = DocumentBuilderFactory.newInstance();
		wFactory.setNamespaceAware(true);
		return wFactory.newDocumentBuilder().parse(new ByteArrayInputStream(aXml.getBytes(StandardCharsets.UTF_8)));
	}

	/** A customer: its code, its name and a table of two addresses. */
	private static CX3Structure customer() {
		// The tree is a root BPC with the fields BPCNUM and BPCNAM and then the table ADR holding
		// two ADRLIN items; the tests read children back by index, so this order matters.
		CX3Structure wRoot = new CX3Structure();
		wRoot.setElementName("BPC");
		// Each element below is built with the root's list of structures, so the whole tree shares
		// one list.
		CListOfStructure wList = wRoot.getAllStructure();
		wRoot.addX3Element(new CX3StructElem(wRoot, wList, "C001", "BPCNUM"));
		// The ampersand has to be escaped by the dump and restored by the read; the value is
		// checked after the round trip.
		wRoot.addX3Element(new CX3StructElem(wRoot, wList, "Smith & Co", "BPCNAM"));
		CX3StructureTab wTab = new CX3StructureTab(wRoot, "ADR", wList);
		wTab.setElementName("ADR");
		// Two items are needed so that the read-back can be checked on the second one, at index 1,
		// which holds "Lyon".
		for (String wCity : new String[] { "Paris", "Lyon" }) {
			CX3Structure wAdr = new CX3Structure(wTab, wList);
			wAdr.setElementName("ADRLIN");
			wAdr.addX3Element(new CX3StructElem(wAdr, wList, wCity, "CTY"));
			wTab.addX3Element(wAdr);
		}
		wRoot.addX3Element(wTab);
		return wRoot;
	}

	@Test
	void dumpedStructureReadsBackTheSame() throws Exception {
		String wXml = customer().DumpXml();
		assertNotNull(wXml);

		// read as the structures of a sub-program reply are
		CX3Structure wRead = new CX3StructureXmlContext("FOLDER", "SOL", null).readStructures(Collections.singletonList(wXml), false, false).get(0);
		assertEquals("BPC", wRead.getElementName());
		assertTrue(wRead.isRoot());
		// Three sons, in insertion order: BPCNUM, BPCNAM and the ADR table.
		assertEquals(3, wRead.getListElement().size());
		assertEquals("Smith & Co", ((CX3StructElem) wRead.getListElement().get(1)).getValue());
		IX3Element wTab = wRead.getListElement().get(2);
		assertTrue(wTab instanceof CX3StructureTab);
		CX3Structure wSecond = (CX3Structure) ((CX3StructureTab) wTab).getListElement().get(1);
		assertEquals("Lyon", ((CX3StructElem) wSecond.getListElement().get(0)).getValue());
		// A table item is read as a non-root structure, while the outer BPC is a root.
		assertFalse(wSecond.isRoot());
		// Dumping the read tree must give the very same string, so any change in order, naming or
		// escaping fails here.
		assertEquals(wXml, wRead.DumpXml());
	}

	@Test
	void descriptionOrdersTheFieldsAddsTheMissingOnesAndRestricts() throws Exception {
		// The XSD lists BPCNAM (maxLength 5) before BPCNUM, and it adds CUR, which the structure
		// lacks.
		String wXsd = "<xsd:schema xmlns:xsd='http://www.w3.org/2001/XMLSchema'>"
				+ "<xsd:element name='BPC'><xsd:complexType><xsd:sequence>"
				+ "<xsd:element name='BPCNAM'><xsd:simpleType><xsd:restriction base='xsd:string'><xsd:maxLength value='5'/></xsd:restriction></xsd:simpleType></xsd:element>"
				+ "<xsd:element name='BPCNUM' type='xsd:string'/>"
				+ "<xsd:element name='CUR' type='xsd:string'/>"
				+ "</xsd:sequence></xsd:complexType></xsd:element></xsd:schema>";
		Document wDescr = parse(wXsd);
		// The retriever knows only BPC_STC, the NAME_STC form that the description code derives
		// from a type "prefix:NAME"; getDom ignores the extension and answers the same way.
		IDescriptionRetreiver wRetriever = new IDescriptionRetreiver() {
			@Override
			public Document getStructureDescription(String aXSDName, String aSolution, String aFolder, boolean forced) {
				return "BPC_STC".equals(aXSDName) ? wDescr : null;
			}

			@Override
			public Document getDom(String aSubPathFileName, String extension, String aSolution, String aFolder, boolean forced) {
				return getStructureDescription(aSubPathFileName, aSolution, aFolder, forced);
			}
		};
		CX3Structure wRoot = new CX3Structure();
		wRoot.setElementName("BPC");
		// The fields are added in the opposite order to the XSD sequence, so reordering by the
		// description can be seen.
		wRoot.addX3Element(new CX3StructElem(wRoot, wRoot.getAllStructure(), "C001", "BPCNUM"));
		wRoot.addX3Element(new CX3StructElem(wRoot, wRoot.getAllStructure(), "Smith & Co", "BPCNAM"));

		CX3StructureTraverserDescr wTraverser = new CX3StructureTraverserDescr(wRoot.getAllStructure(), "BPC_STC", "SOL", "FOLDER", wRetriever, false);
		// initDescrStructure is called before traverse, and the assertions then check the result
		// of both.
		wTraverser.initDescrStructure("SOL", "FOLDER");
		wTraverser.traverse();

		assertNotNull(wRoot.getDescrElement());
		// After the traversal the order is the XSD sequence, BPCNAM then BPCNUM, and CUR, which
		// was absent, is added third.
		assertEquals("BPCNAM", wRoot.getListElement().get(0).getElementName());
		assertEquals("BPCNUM", wRoot.getListElement().get(1).getElementName());
		assertEquals("CUR", wRoot.getListElement().get(2).getElementName());
		// "Smith & Co" has 10 characters, above the maxLength of 5. BPCNUM is typed xsd:string
		// with no simpleType, and findRestriction finds no simpleType named "string" in the
		// schema, so it has no restriction and matches.
		assertFalse(((CX3StructElem) wRoot.getListElement().get(0)).isMatchRestriction());
		assertTrue(((CX3StructElem) wRoot.getListElement().get(1)).isMatchRestriction());
	}

	@Test
	void tableTypedByAStructureDocumentDescribesItsItems() throws Exception {
		// ORDER has maxOccurs "unbounded", so it becomes a table. Its type x3:ORDER maps to
		// ORDER_STC, which is in the map, and it has no complexType of its own, so newTab adds one
		// item built by newNode from that document.
		String wXsd = "<xsd:schema xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:x3='http://x3'>"
				+ "<xsd:element name='ORDERS'><xsd:complexType><xsd:sequence>"
				+ "<xsd:element name='ORDER' type='x3:ORDER' maxOccurs='unbounded'/>"
				+ "</xsd:sequence></xsd:complexType></xsd:element></xsd:schema>";
		String wItemXsd = "<xsd:schema xmlns:xsd='http://www.w3.org/2001/XMLSchema'>"
				+ "<xsd:element name='ORDER'><xsd:complexType><xsd:sequence>"
				+ "<xsd:element name='CODE' type='xsd:string'/>"
				+ "</xsd:sequence></xsd:complexType></xsd:element></xsd:schema>";
		Document wDescr = parse(wXsd);
		CDescrStructure wRoot = new CDescrStructure(wDescr.getDocumentElement(), Map.of("ORDER_STC", parse(wItemXsd)));
		wRoot.init(wDescr.getDocumentElement());

		CX3ElementNode wTab = (CX3ElementNode) wRoot.getListElement().get(0);
		// init on the ORDER element finds no complexType and adds nothing, so the single item is
		// the one that newTab adds.
		assertEquals(1, wTab.getListElement().size());
		CX3ElementNode wItem = (CX3ElementNode) wTab.getListElement().get(0);
		// The item takes the name of the xsd:element, set after init from the type document.
		assertEquals("ORDER", wItem.getElementName());
		// CODE comes from the ORDER_STC document, not from the main XSD.
		assertEquals("CODE", wItem.getListElement().get(0).getElementName());
	}
}
