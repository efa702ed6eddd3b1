/*
 * The three registration calls through which services, pool configurations and testers reach the
 * context registry implementations.
 */
package com.zenvonor.x3.shared.weaving.context;

import com.zenvonor.x3.shared.bundles.CServiceBase;
import com.zenvonor.x3.shared.bundles.pool.IPoolConfig;
import com.zenvonor.x3.shared.bundles.unit.tests.CTesterBase;

public interface IX3Context {

	void addTester(CTesterBase aTester);

	void addPoolConfig(IPoolConfig aPoolConfig);

	/**
	 * failed selects whether the service is recorded as FAILED or STARTED.
	 */
	public void setService(CServiceBase aService, boolean failed);
}
