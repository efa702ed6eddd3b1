/*
 * Service context contract for registering testers and fetching them by test name, plus
 * bundle-context access; @X3ContextDescr names CTesterContext, which groups testers by their
 * @X3Test name.
 */
package com.zenvonor.x3.shared.bundles.context;

import com.zenvonor.x3.shared.bundles.annotation.X3ContextDescr;
import com.zenvonor.x3.shared.bundles.unit.tests.CTesterBase;

import java.util.List;
import java.util.Map;

import org.osgi.framework.BundleContext;

@X3ContextDescr(implementation = "com.zenvonor.x3.shared.bundles.context.CTesterContext")
public interface ITesterContext extends IServicesContext{

    public BundleContext getBundleContext();

    public CTesterBase getTesterFromName(String aBundleName);

    public Map<String, List<CTesterBase>> getTesters();

    public void addTester(CTesterBase aTester);
}
