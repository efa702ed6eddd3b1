package com.zenvonor.x3.shared.sdata.syndication.schema;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Date;

import org.junit.jupiter.api.Test;

/**
 * A schema finds its resource kinds and their properties, in itself or in its sub-schemas.
 */
class CSchemaTest {

	private static CSchemaResourceKind addKind(CSchema aSchema, String aName) {
		CSchemaResourceKind wKind = new CSchemaResourceKind(aSchema, aName);
		wKind.setPluralName(aName + "s");
		aSchema.getResourceKindsMap().put(aName, wKind);
		return wKind;
	}

	/**
	 * The first sub-schema lacks the resource kind, the second holds it with the property, a third
	 * holds it without: the second's answer stands.
	 */
	@Test
	void aLaterSubSchemaGivesThePropertysResourceKind() throws Exception {
		CSchema wMain = new CSchema(null, new Date());
		CSchema wFirst = new CSchema(null, new Date());
		wFirst.setImportName("a.xsd");
		CSchema wSecond = new CSchema(null, new Date());
		wSecond.setImportName("b.xsd");
		CSchemaResourceKind wOrder = addKind(wSecond, "order");
		((CSchemaTypeResource) wOrder.getType()).addProperty(wOrder, "lines", new CSchemaTypeCollection(wSecond, "sc:line"));
		CSchema wThird = new CSchema(null, new Date());
		wThird.setImportName("c.xsd");
		addKind(wThird, "order");
		wMain.addSchema("a", wFirst);
		wMain.addSchema("b", wSecond);
		wMain.addSchema("c", wThird);

		assertEquals("line", wMain.getResourceKindFromProperty("order", "lines"));
	}

	/** A name or an identifier that the type lacks gives no property. */
	@Test
	void aMissingPropertyIsNull() {
		CSchema wSchema = new CSchema(null, new Date());
		CSchemaResourceKind wOrder = addKind(wSchema, "order");
		((CSchemaTypeResource) wOrder.getType()).addProperty(wOrder, "closed", new CSchemaTypeBasic(wSchema, "xs:boolean"));

		assertEquals("closed", wOrder.findProperty("closed").getName());
		assertNull(wOrder.findProperty("total"));
		assertNull(wOrder.getIdentityOfProperty(false));
	}
}
