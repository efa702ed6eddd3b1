package com.zenvonor.x3.shared.bundles.unit.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.zenvonor.x3.shared.bundles.CActivatorBase;
import com.zenvonor.x3.shared.bundles.context.CServiceContext;
import com.zenvonor.x3.shared.bundles.context.IServicesContext;
import com.zenvonor.x3.shared.bundles.services.ITestersService;
import com.zenvonor.x3.shared.weaving.context.CServiceX3MainContext;
import com.zenvonor.x3.shared.weaving.context.CWovenFramework;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * A service created with new in an activator's doStart, as the runtime bundles do, is registered in
 * a started Equinox framework by the woven context aspect (021), under its first interface.
 */
class CTestersServiceRegistrationTest {

	/** An activator of the kind every runtime bundle has: doStart creates its service with new. */
	static class CActivatorTesters extends CActivatorBase {
		/**
		 * Install data path for the service; the test gives it the temporary folder.
		 */
		private final String pInstallDataPath;
		CTestersServiceImpl pService;

		CActivatorTesters(String aInstallDataPath) {
			pInstallDataPath = aInstallDataPath;
		}

		@Override
		public void doStart(BundleContext aContext) throws Exception {
			// Created with new only. Nothing here registers it, so any registration in the
			// framework comes from the woven context aspect.
			pService = new CTestersServiceImpl(pInstallDataPath);
		}

		@Override
		public void doStop(BundleContext aContext) throws Exception {
		}
	}

	@Test
	void serviceCreatedInDoStartIsRegisteredInEquinox(@TempDir Path aDir) throws Exception {
		// false: no boot delegation to the class path. The framework is stopped when the try block
		// ends.
		try (CWovenFramework wFramework = new CWovenFramework(aDir.resolve("osgi"), false)) {
			BundleContext wContext = wFramework.getContext();
			// start calls doStart with the framework's bundle context, and doStart hands that
			// context to the woven context.
			CActivatorTesters wActivator = wFramework.start(new CActivatorTesters(aDir.toString()));

			// The woven context must hold this framework's bundle context, or the lookups below
			// would go to another registry.
			assertSame(wContext, CServiceX3MainContext.sX3Context.getBundleContext());
			ServiceReference<ITestersService> wRef = wContext.getServiceReference(ITestersService.class);
			assertNotNull(wRef, "service not registered");
			// The registered object is the very instance doStart created, not a second one.
			assertSame(wActivator.pService, wContext.getService(wRef));
			// the X3 context is injected: the call of the X3Context method yields the tester context
			assertNotNull(wActivator.pService.getX3Context());
			// and inside 019 (woven into 021's library): the runner lists the testers of that context
			assertEquals(0, wActivator.pService.getListComponent().size());
			// The services context of the woven context, looked up with the interface's own class
			// loader.
			IServicesContext wServices = (IServicesContext) CServiceX3MainContext.sX3Context
					.getContext(IServicesContext.class, IServicesContext.class.getClassLoader());
			// and its state is kept under the name its interface's X3Service gives
			assertEquals(CServiceContext.EServiceState.STARTED.toString(),
					wServices.getListServices().get("Diagnostic Service"));
		}
	}
}
