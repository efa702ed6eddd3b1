package com.zenvonor.x3.shared.bundles.unit.tests;

import com.zenvonor.x3.shared.bundles.CServiceBase;

/**
 * Base of the tester services
 */
public abstract class CTestersServiceBase extends CTesterBase {

	public abstract CServiceBase getService();

}
