/*
 * Diagnostic service that lists components, lists each component's unit tests and runs one named
 * test with optional arguments, returning a CTestReport.
 */
package com.zenvonor.x3.shared.bundles.services;

import com.zenvonor.x3.shared.bundles.annotation.X3Service;
import com.zenvonor.x3.shared.bundles.unit.tests.CTestReport;

import java.util.List;

@X3Service(serviceName = "Diagnostic Service")
public interface ITestersService {

	public List<String> getListComponent();

	public CTestReport doUnitTest(String componentName, String testName, Object... aParams);

	public List<String> getListUnitTest(String componentName);

}
