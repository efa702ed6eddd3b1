/*
 * Serializes a sub-program call from its annotated class into a DOM element and reads a list of
 * reply parameters back into a fresh instance. CCall has two plain parameters, a list of CLine
 * objects whose two parameters become arrays with item i belonging to line i, and a string array
 * sized by that list. The five positions are ALIAS, TICK, KEY, FLG and ERR, and the serialized
 * "num" attribute is one more than the 0-based position. A class without X3Spgm is refused.
 */
package com.zenvonor.x3.xml.serializer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.x3.comm.protocol.CStructParam;
import com.ixvodex.x3.comm.protocol.CStructResu;
import com.zenvonor.x3.xml.serializer.ann.spgm.X3Param;
import com.zenvonor.x3.xml.serializer.ann.spgm.X3ParamClass;
import com.zenvonor.x3.xml.serializer.ann.spgm.X3ParamCollection;
import com.zenvonor.x3.xml.serializer.ann.spgm.X3ParamObject;
import com.zenvonor.x3.xml.serializer.ann.spgm.X3Spgm;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A sub-program call serialized from its annotated class, and the reply read back into it.
 */
class CXSerialiserSpgmDefaultTest {

	/**
	 * The getter and the setter carry the same X3Param, so the getter is read when serializing and
	 * the setter is called when reading a reply.
	 */
	@X3ParamClass
	public static class CLine {
		private String pKey;
		private short pFlag;

		@X3Param(id = "KEY", paramNum = 0, size = 20, type = "STRU")
		public String getKey() {
			return pKey;
		}

		@X3Param(id = "KEY", paramNum = 0, size = 20, type = "STRU")
		public void setKey(String aKey) {
			pKey = aKey;
		}

		@X3Param(id = "FLG", paramNum = 1, type = "SHORT")
		public short getFlag() {
			return pFlag;
		}

		@X3Param(id = "FLG", paramNum = 1, type = "SHORT")
		public void setFlag(short aFlag) {
			pFlag = aFlag;
		}
	}

	@X3Spgm(traitement = "TRT", subProg = "SUB", version = 2)
	public static class CCall {
		private String pAlias;
		private long pTick;
		private final List<String> pErrors = new ArrayList<String>();
		private final List<CLine> pLines = new ArrayList<CLine>();

		@X3Param(id = "ALIAS", paramNum = 0, size = 3, type = "STRU")
		public String getAlias() {
			return pAlias;
		}

		@X3Param(id = "ALIAS", paramNum = 0, size = 3, type = "STRU")
		public void setAlias(String aAlias) {
			pAlias = aAlias;
		}

		@X3Param(id = "TICK", paramNum = 1, type = "DCB")
		public long getTick() {
			return pTick;
		}

		@X3Param(id = "TICK", paramNum = 1, type = "DCB")
		public void setTick(long aTick) {
			pTick = aTick;
		}

		/**
		 * The group numbered 2 takes as many positions as CLine has parameters (two: KEY at 2 and
		 * FLG at 3), each serialized as an array of dimension 10.
		 */
		@X3ParamObject(isCollection = true, paramNum = 2, dim = "10")
		public List<CLine> getLines() {
			return pLines;
		}

		// after the group (numbered 2), whose two parameters take the positions 2 and 3: position 4
		@X3ParamCollection(javaType = "String", dim = "getLines", id = "ERR", size = 30, type = "STRU", paramNum = 3)
		public List<String> getErrors() {
			return pErrors;
		}
	}

	@Test
	void callIsSerializedInTheOrderOfItsParameters() throws Exception {
		CCall wCall = new CCall();
		wCall.setAlias("FR");
		wCall.setTick(12345678901L);
		CLine wLine = new CLine();
		wLine.setKey("K1");
		wCall.getLines().add(wLine);

		// The sub-program id attribute joins traitement and subProg with a colon, "TRT:SUB".
		Element wSpgm = CXSerialiserSpgmDefault.getSerialize().serialize(wCall);
		assertEquals("TRT:SUB", wSpgm.getAttribute("id"));
		NodeList wParams = wSpgm.getElementsByTagName("param");
		assertEquals(5, wParams.getLength());
		// Item 1 is TICK at position 1, so its num is "2"; the value 12345678901 is outside the
		// int range and must come through as a long.
		Element wTick = (Element) wParams.item(1);
		assertEquals("2", wTick.getAttribute("num"));
		assertEquals("12345678901", wTick.getTextContent());
		Element wKeys = (Element) wParams.item(2);
		assertEquals("3", wKeys.getAttribute("num"));
		assertEquals("10", wKeys.getAttribute("dim"));
		// KEY is the first parameter of the group: num "3", its dimension taken from the group's
		// "10", and the one line's key "K1" as text.
		assertEquals("K1", wKeys.getTextContent());
	}

	@Test
	void replyIsReadBackIntoTheCall() throws Exception {
		List<CStructParam> wReply = new ArrayList<CStructParam>();
		// Each CStructParam gives num, dimension, size and type matching the serialized form: here
		// ALIAS, num 1, dimension 1, size 3.
		wReply.add(new CStructParam(CTracerNull.getInstance(), 1, 1, 3, CStructResu.TYP_STRU).addValue(new CStructResu(null, CStructResu.TYP_STRU, "GB")));
		CStructParam wKeys = new CStructParam(CTracerNull.getInstance(), 3, 10, 20, CStructResu.TYP_STRU);
		wKeys.addValue(new CStructResu(null, CStructResu.TYP_STRU, "A")).addValue(new CStructResu(null, CStructResu.TYP_STRU, "B"));
		wReply.add(wKeys);
		CStructParam wFlags = new CStructParam(CTracerNull.getInstance(), 4, 10, 0, CStructResu.TYP_SHORT);
		wFlags.addValue(new CStructResu(null, CStructResu.TYP_SHORT, "1")).addValue(new CStructResu(null, CStructResu.TYP_SHORT, "2"));
		wReply.add(wFlags);
		// ERR is num 5; its single item becomes the first entry of the errors list.
		wReply.add(new CStructParam(CTracerNull.getInstance(), 5, 2, 30, CStructResu.TYP_STRU).addValue(new CStructResu(null, CStructResu.TYP_STRU, "bad key")));

		CCall wCall = (CCall) CXSerialiserSpgmDefault.getSerialize().unSerialize(wReply, new CCall());
		assertEquals("GB", wCall.getAlias());
		assertEquals(2, wCall.getLines().size());
		assertEquals("B", wCall.getLines().get(1).getKey());
		assertEquals(2, wCall.getLines().get(1).getFlag());
		assertEquals("bad key", wCall.getErrors().get(0));
	}

	@Test
	void classWithoutX3SpgmIsRefused() {
		// CLine carries X3ParamClass but not X3Spgm, so it cannot be serialized as a call.
		assertThrows(IllegalArgumentException.class, () -> CXSerialiserSpgmDefault.getSerialize().serialize(new CLine()));
	}
}
