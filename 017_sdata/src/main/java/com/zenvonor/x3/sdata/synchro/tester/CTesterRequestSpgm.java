/*
 * Registers a test group named sdataRequestSpgm with one test, execAjaLstSpgm. That test records
 * only start and end lines in its message and never calls the X3 communication service.
 */
package com.zenvonor.x3.sdata.synchro.tester;

import com.zenvonor.x3.shared.bundles.annotation.X3Context;
import com.zenvonor.x3.shared.bundles.annotation.X3Test;
import com.zenvonor.x3.shared.bundles.context.ICommContext;
import com.zenvonor.x3.shared.bundles.services.IServiceCommX3;
import com.zenvonor.x3.shared.bundles.unit.tests.CTestMessage;
import com.zenvonor.x3.shared.bundles.unit.tests.CTesterBase;

@X3Test(name = "sdataRequestSpgm", help = "sdataRequestSpgm")
public class CTesterRequestSpgm extends CTesterBase {
	
	IServiceCommX3 commX3Service;

	@X3Context
	private ICommContext getCommContext() {
		return null;
	}
	
	private IServiceCommX3 getCommX3Service() {
		// Uses the field when it has been assigned. Otherwise it asks the comm context on every
		// call, without storing the result in the field.
		return ((this.commX3Service != null) ? this.commX3Service : getCommContext().getCommX3Service());
	}

	@X3Test(name = "execAjaLstSpgm", help = "execAjaLstSpgm")
	public CTestMessage execAjaLstSpgm() {
		
		CTestMessage wMessage = new CTestMessage("-- Test init : execAjaLstSpgm", "execAjaLstSpgm");
		wMessage.addMessage("-- Test end : execAjaLstSpgm");
		return wMessage;
	}
}
