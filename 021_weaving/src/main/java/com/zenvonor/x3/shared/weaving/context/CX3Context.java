/*
 * Lazily creates and caches one context object per annotated context interface, resolving each
 * implementation with Class.forName. A new context gets the current bundle context before it is
 * registered, and then every known context is refreshed with the registered services. The
 * services, tester and pool-config entry points feed the matching contexts. Call setBundleContext
 * before contexts are created, because later changes only reach them through
 * updateAllKnownContext.
 */
package com.zenvonor.x3.shared.weaving.context;

import com.ixvodex.tracecli.ITracer;
import com.zenvonor.x3.shared.bundles.CServiceBase;
import com.zenvonor.x3.shared.bundles.annotation.X3ContextDescr;
import com.zenvonor.x3.shared.bundles.annotation.X3Service;
import com.zenvonor.x3.shared.bundles.context.CServiceContext;
import com.zenvonor.x3.shared.bundles.context.ICommContext;
import com.zenvonor.x3.shared.bundles.context.IDefaultContext;
import com.zenvonor.x3.shared.bundles.context.IMainContext;
import com.zenvonor.x3.shared.bundles.context.IServicesContext;
import com.zenvonor.x3.shared.bundles.context.ITesterContext;
import com.zenvonor.x3.shared.bundles.pool.IPoolConfig;
import com.zenvonor.x3.shared.bundles.unit.tests.CTesterBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.osgi.framework.BundleContext;

public class CX3Context implements IX3Context {
	public static CX3Context sX3Context = new CX3Context();
	private final Map<String, IDefaultContext> pListContext;
	private BundleContext pBundleContext;
	/**
	 * Implementation-name cache, so interfaces that name the same class share one instance.
	 */
	private final Map<String, IDefaultContext> pListContextImpl;
	private final List<CServiceBase> pListServices = new ArrayList<CServiceBase>();

	public CX3Context() {
		pListContext = new HashMap<String, IDefaultContext>();
		pListContextImpl = new HashMap<String, IDefaultContext>();
	}

	/**
	 * Class.forName resolves the name with this class's own loader, so implementations must be
	 * visible to it.
	 */
	private IDefaultContext getContextImpl(String aContextNameImpl) throws Exception {
		IDefaultContext result = null;
		result = pListContextImpl.get(aContextNameImpl);
		if (result == null) {
			Class<?> wContextImpl = Class.forName(aContextNameImpl);
			Object wOb = wContextImpl.newInstance();
			IDefaultContext wWOb = (IDefaultContext) wOb;
			result = wWOb;
			pListContextImpl.put(aContextNameImpl, result);
		}

		return result;
	}

	public ITracer getTracer() {
		IMainContext wContext = (IMainContext) getContext(IMainContext.class);
		if (wContext != null) {
			return wContext.getTracer();
		}
		return null;
	}

	/**
	 * X3ContextDescr must be present, because it is read outside the try. Load or cast failures
	 * return null and leave both maps unchanged.
	 */
	public IDefaultContext getContext(Class<?> aName) {
		X3ContextDescr wAnn = aName.getAnnotation(X3ContextDescr.class);
		String aImplName = wAnn.implementation();
		try {
			IDefaultContext wContext = pListContext.get(aName.getName());
			if (wContext == null) {
				IDefaultContext wOb = getContextImpl(aImplName);
				// Set here because updateAllKnownContext only calls setBundleContext while at
				// least one service is registered.
				wOb.setBundleContext(pBundleContext);
				pListContext.put(aName.getName(), wOb);
				updateAllKnownContext();
				wContext = wOb;
			}
			return wContext;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Each context receives every registered service in list order. setObject is skipped while
	 * pBundleContext is null.
	 */
	public void updateAllKnownContext() {
		for (CServiceBase item : pListServices) {
			for (IDefaultContext witem : pListContext.values()) {
				witem.setServiceBase(item);
				witem.setBundleContext(pBundleContext);
			}
		}
		for (IDefaultContext witem : pListContext.values()) {
			if (pBundleContext != null) {
				witem.setObject(pBundleContext);
			}
		}
	}

	/**
	 * Depth-first order is the class, then its interfaces, then the superclass, ending at Object.
	 */
	private X3Service getX3ServiceAnnotation(Class<?> aClass) {

		if ((aClass.getSimpleName() == null) || aClass.getSimpleName().equals(Object.class.getSimpleName())) {
			return null;
		}
		X3Service wAnn = aClass.getAnnotation(X3Service.class);
		if (wAnn == null) {
			int i = 0;
			while ((aClass.getInterfaces() != null) && (i < aClass.getInterfaces().length) && (wAnn == null)) {
				wAnn = getX3ServiceAnnotation(aClass.getInterfaces()[i]);
				i++;

			}
			if ((wAnn == null) && (aClass.getSuperclass() != null)) {
				wAnn = getX3ServiceAnnotation(aClass.getSuperclass());

			}
			return wAnn;

		} else {
			return wAnn;
		}

	}

	@Override
	public void setService(CServiceBase aService, boolean failed) {
		pListServices.add(aService);
		pListServices.add(aService);
		for (IDefaultContext witem : pListContext.values()) {
			witem.setServiceBase(aService);
		}
		// Creating the services context here reruns updateAllKnownContext with the new service
		// already listed.
		IServicesContext wContext = (IServicesContext) getContext(IServicesContext.class);
		// Index 0 is read unconditionally, so the service class needs at least one directly
		// implemented interface.
		Class<?> wInt = aService.getClass().getInterfaces()[0];
		X3Service wAnn = getX3ServiceAnnotation(aService.getClass());
		String aServiceName = null;
		if (wAnn != null) {
			aServiceName = wAnn.serviceName();
		} else {
			// The fallback name is the first interface's simple name, for example IFoo for a class
			// declared FooImpl implements IFoo.
			aServiceName = wInt.getSimpleName();
		}
		if (failed) {
			wContext.addServiceLocalDiag(aServiceName, CServiceContext.EServiceState.FAILED);
		} else {
			wContext.addServiceLocalDiag(aServiceName, CServiceContext.EServiceState.STARTED);
		}
	}

	@Override
	public void addPoolConfig(IPoolConfig aPoolConfig) {
		// Only contexts that already exist and implement ICommContext get the config, keyed by its
		// dependent pool id.
		for (IDefaultContext witem : pListContext.values()) {
			if (witem instanceof ICommContext) {
				((ICommContext) witem).addPoolConfig(aPoolConfig.getDependPoolId(), aPoolConfig);
			}
		}
	}

	@Override
	public void addTester(CTesterBase aTester) {
		// If the tester context cannot be created, wContext is null and the next line throws.
		ITesterContext wContext = (ITesterContext) getContext(ITesterContext.class);
		wContext.addTester(aTester);

	}

	public BundleContext getBundleContext() {
		return pBundleContext;
	}

	public void setBundleContext(BundleContext pBundleContext) {
		this.pBundleContext = pBundleContext;
	}

}
