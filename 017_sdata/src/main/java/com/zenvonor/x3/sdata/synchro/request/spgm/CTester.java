/*
 * Builds a CSpgmResLst with an alias and a resource name, serializes it to a DOM element through
 * the shared default SPGM serializer, and prints the flushed XML text to standard output, printing
 * any exception's stack trace instead.
 */
package com.zenvonor.x3.sdata.synchro.request.spgm;

import com.zenvonor.x3.xml.serializer.CXSerialiserSpgmDefault;

import java.io.StringWriter;

import org.w3c.dom.Element;

public class CTester {
	public static void main(String[] args) {

		
		CSpgmResLst wListColInf = new CSpgmResLst();
		wListColInf.setAlias("TEST");
		wListColInf.setResourceName("toto");
		
		CXSerialiserSpgmDefault wSerialiser = CXSerialiserSpgmDefault.getSerialize();
		
		try {
			Element aElement = wSerialiser.serialize(wListColInf);
			StringWriter wTest = new StringWriter();
			wSerialiser.flushElement(aElement, wTest, true);
			System.out.println(wTest.toString());
		} catch (Exception e1) {
			e1.printStackTrace();
		}

	}

}
