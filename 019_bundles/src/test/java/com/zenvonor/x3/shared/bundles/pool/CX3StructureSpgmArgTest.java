/*
 * Wraps one CX3Structure holding a single field as the only argument of a sub-program call, and
 * checks the action id and the sizes of the parameter definitions and values that
 * CX3StructureSpgmArg derives.
 */
package com.zenvonor.x3.shared.bundles.pool;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ixvodex.tracecli.CTracerNull;
import com.zenvonor.x3.comm.protocol.object.CX3StructElem;
import com.zenvonor.x3.comm.protocol.object.CX3Structure;

import java.util.Collections;

import org.junit.jupiter.api.Test;

/**
 * The arguments of a sub-program call whose parameter is an X3 structure sent as XML.
 */
class CX3StructureSpgmArgTest {

	@Test
	void structureIsSentAsOneXmlParameter() throws Exception {
		CX3Structure wCustomer = new CX3Structure();
		wCustomer.setElementName("BPC");
		wCustomer.addX3Element(new CX3StructElem(wCustomer, wCustomer.getAllStructure(), "C001", "BPCNUM"));

		// The structure is the only element of the argument list, with a null tracer and a call id
		// of 0.
		CX3StructureSpgmArg wArgs = new CX3StructureSpgmArg(CTracerNull.getInstance(), "SPGMBPC", 0,
				Collections.<Object>singletonList(wCustomer), true);
		// The action id must be exactly 1077.
		assertEquals(1077, wArgs.getActionId());
		// One structure gives one parameter definition and one value.
		assertEquals(1, wArgs.getSpgmParamsDefs().size());
		assertEquals(1, wArgs.getSpgmParamsVals().size());
	}
}
