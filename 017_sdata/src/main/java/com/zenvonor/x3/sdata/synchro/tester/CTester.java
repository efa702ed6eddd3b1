/*
 * Registers a test group named sdataSynchro with a single test, getSyncState, that performs no
 * call. The annotated context getter returns null itself.
 */
package com.zenvonor.x3.sdata.synchro.tester;

import com.zenvonor.x3.shared.bundles.annotation.X3Context;
import com.zenvonor.x3.shared.bundles.annotation.X3Test;
import com.zenvonor.x3.shared.bundles.unit.tests.CTestMessage;
import com.zenvonor.x3.shared.bundles.unit.tests.CTesterBase;
import com.zenvonor.x3.shared.sdata.interfaces.ISDataContext;

@X3Test(name = "sdataSynchro", help = "test sdata synchronisation")
public class CTester extends CTesterBase {
	
	@X3Context ISDataContext getSDataContext() {
		return null;
	}
	
	@X3Test(name = "getSyncState", help = "getSyncState")
	public CTestMessage testGetSyncState() {
		// The message only carries fixed start text and the test name.
		return new CTestMessage("debut test", "getSyncState");
	}
	
}
