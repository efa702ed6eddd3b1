package com.zenvonor.x3.shared.bundles.unit.tests;

import com.zenvonor.x3.shared.bundles.CServiceBase;
import com.zenvonor.x3.shared.bundles.annotation.X3Context;
import com.zenvonor.x3.shared.bundles.context.ITesterContext;
import com.zenvonor.x3.shared.bundles.services.ITestersService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The runner of the in-runtime tests: the testers (classes marked X3Test, recorded in the tester
 * context as they are created) are the components; their methods marked X3Test are the unit
 * tests. Created by the main bundle and registered, like every service, by the context aspect.
 */
public class CTestersServiceImpl extends CServiceBase implements ITestersService {

	private static final String FORMAT_NO_TESTER = "No tester [%s]";

	public CTestersServiceImpl(String aInstallDataPath) {
		super(aInstallDataPath);
	}

	/**
	 * The context holding the testers: the body is replaced by the X3 context aspect (021), which
	 * returns the tester context.
	 */
	@X3Context
	public ITesterContext getX3Context() {
		// Returns null unless the aspect replaced the body.
		return null;
	}

	@Override
	public void initService() throws Exception {
		// Nothing to set up or release; only the steps are logged.
		logStepBegin("initService");
		logStepEnd("initService");
	}

	@Override
	public void endService() throws Exception {
		logStepBegin("endService");
		logStepEnd("endService");
	}

	/**
	 * The names of the testers, sorted.
	 */
	@Override
	public List<String> getListComponent() {
		// A copy of the keys, so sorting never reorders or changes the context's map.
		List<String> wNames = new ArrayList<String>(getX3Context().getTesters().keySet());
		Collections.sort(wNames);
		return wNames;
	}

	/**
	 * Runs the unit test of the tester; an unknown tester gives a report holding that error.
	 */
	@Override
	public CTestReport doUnitTest(String componentName, String testName, Object... aParams) {
		CTesterBase wTester = getX3Context().getTesterFromName(componentName);
		if (wTester == null) {
			// An unknown tester gives a report carrying the error message instead of an exception.
			CTestReport wReport = new CTestReport(testName);
			wReport.addTestMessage(new CTestMessage(String.format(FORMAT_NO_TESTER, componentName), testName));
			return wReport;
		}
		return wTester.doUnitTest(testName, aParams);
	}

	/**
	 * The unit tests of the tester ("name : help"), empty for an unknown tester.
	 */
	@Override
	public List<String> getListUnitTest(String componentName) {
		CTesterBase wTester = getX3Context().getTesterFromName(componentName);
		if (wTester == null) {
			// A new mutable empty list for each unknown tester.
			return new ArrayList<String>();
		}
		return wTester.getListTestUnit();
	}
}
