/*
 * Builds a minimal schema with a resource kind "order" whose property "closed" is a nillable
 * xs:boolean, attaches a payload and a sheet for that property, and checks the element that
 * toSDataXml writes.
 */
package com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ixvodex.util.CXDomUtils;
import com.zenvonor.x3.shared.sdata.syndication.schema.CSchema;
import com.zenvonor.x3.shared.sdata.syndication.schema.CSchemaProperty;
import com.zenvonor.x3.shared.sdata.syndication.schema.CSchemaResourceKind;
import com.zenvonor.x3.shared.sdata.syndication.schema.CSchemaTypeBasic;
import com.zenvonor.x3.shared.sdata.syndication.schema.CSchemaTypeResource;
import com.zenvonor.x3.shared.sdata.syndication.sdata.CSDataEntry;

import java.util.Date;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

/**
 * A sheet of a resource's payload is written in SData form after the schema of its property.
 */
class CSDataPayLoadSheetTest {

	@Test
	void aNullBooleanIsWrittenNil() throws Exception {
		CSchema wSchema = new CSchema(null, new Date());
		CSchemaResourceKind wKind = new CSchemaResourceKind(wSchema, "order");
		wKind.setPluralName("orders");
		// The kind has to be registered in the schema's map under "order", the name that the
		// payload is given below.
		wSchema.getResourceKindsMap().put("order", wKind);
		CSchemaTypeResource wType = (CSchemaTypeResource) wKind.getType();
		wType.addProperty(wKind, "closed", new CSchemaTypeBasic(wSchema, "xs:boolean"));
		CSchemaProperty wProp = wType.getProperty("closed");
		// The property is made nillable, which is the case that the test checks.
		wProp.setNillable(true);
		CSDataPayload wPayload = new CSDataPayload(null, "order", new CSDataEntry(wSchema), null, null);
		wPayload.setElementSDataName("order");
		// The sheet is built for "closed", with its other arguments null.
		CSDataPayLoadSheet wSheet = new CSDataPayLoadSheet(wPayload, null, null, null, "closed");

		// With no value, the sheet is expected to write an element named after the property and
		// carrying xsi:nil="true".
		Element wElt = wSheet.toSDataXml(new CXDomUtils());

		assertEquals("closed", wElt.getNodeName());
		// getAttribute takes the qualified name, so the attribute must be written with the xsi
		// prefix.
		assertEquals("true", wElt.getAttribute("xsi:nil"));
	}
}
