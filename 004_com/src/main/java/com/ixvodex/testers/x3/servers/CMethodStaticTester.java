package com.ixvodex.testers.x3.servers;

import com.ixvodex.util.CStringFacilities;
import com.ixvodex.x3.comm.protocol.CBlob;

import java.math.BigDecimal;

/**
 * Name:  CMethodStaticTester.java
 * Description:  Static methods class for remote classloaders tests
 */

public class CMethodStaticTester {
	
	//data-type String, BigDecimal
	public static String simuReturnString(String aText, BigDecimal aDecimal)
	{
		// A null aDecimal throws NullPointerException; toPlainString keeps 1E+3 as "1000" instead
		// of exponent form.
		return CStringFacilities.toStringDescr(aText, aDecimal.toPlainString());
	}
	
	//data-type byte[]
	public static byte[] StrInBytOut(String StrIn){
		// Uses the platform default charset, matching the per-byte decoding in byteArrayToString.
		return StrIn.getBytes();
	}
	public static String BytInStrOut(byte[] aByteArray){
		return byteArrayToString(aByteArray);
	}

	//data-type blob
	public static CBlob StrInBlobOut(String StrIn) throws Exception{
		return new CBlob(StrIn);
	}
	
	// decodes each byte on its own with the default charset
	private static String byteArrayToString(byte[] bArray )
	{
		StringBuffer buffer = new StringBuffer();

		for (byte b : bArray){
			// Each byte is decoded alone, so a multi-byte character such as UTF-8 "é" becomes two
			// replacement characters rather than one.
			buffer.append(new String(new byte[] {b}));
		}
		return buffer.toString();
	}
}
