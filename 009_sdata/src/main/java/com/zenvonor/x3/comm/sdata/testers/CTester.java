/*
 * Declares an annotated test suite whose X3Context getter returns null and whose single X3Test
 * method, testCall, has an empty body.
 */
package com.zenvonor.x3.comm.sdata.testers;

import com.zenvonor.x3.shared.bundles.annotation.X3Context;
import com.zenvonor.x3.shared.bundles.annotation.X3Test;
import com.zenvonor.x3.shared.bundles.unit.tests.CTesterBase;
import com.zenvonor.x3.shared.sdata.interfaces.ISDataContext;

@X3Test(name= "sdataComm",help="test sdata library")
public class CTester extends CTesterBase{
	
	@Override
	@X3Context
	public ISDataContext getX3Context(){
		return null;
	}
	
	@X3Test(name= "testCall",help="testCall ")
	public void testCall(){}
}
