package com.zenvonor.x3.comm.x3.testers;

import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;
import com.zenvonor.x3.shared.bundles.annotation.X3Context;
import com.zenvonor.x3.shared.bundles.annotation.X3Test;
import com.zenvonor.x3.shared.bundles.context.ICommContext;
import com.zenvonor.x3.shared.bundles.services.IServiceCommX3;
import com.zenvonor.x3.shared.bundles.unit.tests.CTesterBase;

/**
 * Tester for the X3 communication service
 */
@X3Test(help = "CommX3", name = "CTesterCommX3")
public class CTesterCommX3 extends CTesterBase {

	ITracer pTracer = CTracerNull.getInstance();

	/**
	 * This runs during construction and calls the context getter, so the context must already be
	 * supplied by then.
	 */
	IServiceCommX3 pCommX3Service = getX3Context().getCommX3Service();

	/**
	 * Get the test
	 * 
	 * @return a new tester
	 */
	public static CTesterCommX3 getCTesterPoolAdmin() {
		// A new instance is returned on each call.
		return new CTesterCommX3();

	}

	/**
	 * 
	 * get the X3 context
	 * 
	 * @return instantiate by the container MDM
	 */
	@Override
	@X3Context
	public ICommContext getX3Context() {
		// This body returns null; the field initialiser above relies on the annotation providing
		// the real context.
		return null;
	}

}
