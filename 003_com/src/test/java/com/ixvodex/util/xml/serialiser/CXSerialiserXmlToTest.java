/*
 * Checks that the XML serialiser writes both elements of a bean when an overridden getPosition
 * gives one getter the method index of the other, unplaced getter.
 */
package com.ixvodex.util.xml.serialiser;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zenvonor.x3.xml.ann.IXMLElement;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

class CXSerialiserXmlToTest {

	@IXMLElement(nameSpace = "", name = "bean")
	public static class CBean {
		@IXMLElement(nameSpace = "", name = "first")
		public String getFirst() {
			return "1";
		}

		@IXMLElement(nameSpace = "", name = "second")
		public String getSecond() {
			return "2";
		}
	}

	/**
	 * A getter whose position is the method index of another, unplaced getter: both elements are
	 * written.
	 */
	@Test
	void positionEqualToAnotherMethodsIndexKeepsBothElements() throws Exception {
		// The order of getMethods is unspecified, so getSecond's index is looked up at run time.
		Method[] wMethods = CBean.class.getMethods();
		int wSecondIndex = Arrays.asList(wMethods).indexOf(CBean.class.getMethod("getSecond"));
		CXSerialiserXmlBasic wSerialiser = new CXSerialiserXmlBasic() {
			@Override
			public int getPosition(Method aMethod) {
				// Only getFirst gets the clashing position; every other method keeps the
				// serialiser's own.
				return aMethod.getName().equals("getFirst") ? wSecondIndex : super.getPosition(aMethod);
			}
		};
		Element wBean = wSerialiser.serialize(new CBean());
		// Each element must appear exactly once.
		assertEquals(1, wBean.getElementsByTagName("first").getLength());
		assertEquals(1, wBean.getElementsByTagName("second").getLength());
	}
}
