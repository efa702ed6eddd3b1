/*
 * Creates and caches context objects, one per annotated context interface, loading each
 * implementation class through a class loader the caller supplies. getContext maps an interface to
 * the class named in its X3ContextDescr annotation, and the implementation cache lets several
 * interfaces share one instance. Registered services and the bundle context are pushed into every
 * context already created, and each new context triggers updateAllKnownContext so it catches up.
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
import com.zenvonor.x3.shared.bundles.services.IServiceX3ContextDelegation;
import com.zenvonor.x3.shared.bundles.unit.tests.CTesterBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.osgi.framework.BundleContext;

public class CServiceX3MainContext implements IServiceX3ContextDelegation,IX3Context {
	/**
	 * A shared instance, but the constructor is public, so other instances with their own caches
	 * can still exist.
	 */
	public static CServiceX3MainContext sX3Context = new CServiceX3MainContext();
	private final Map<String, IDefaultContext> pListContext;
	private BundleContext pBundleContext;
	/**
	 * Keyed by implementation class name, while pListContext is keyed by interface name, so two
	 * interfaces naming one class get the same object.
	 */
	private final Map<String, IDefaultContext> pListContextImpl;
	private final List<CServiceBase> pListServices = new ArrayList<CServiceBase>();

	public CServiceX3MainContext() {
		pListContext = new HashMap<String, IDefaultContext>();
		pListContextImpl = new HashMap<String, IDefaultContext>();
	}

	/**
	 * Any load, construction or cast failure propagates to getContext, which returns null and
	 * caches nothing.
	 */
	private IDefaultContext getContextImpl(String aContextNameImpl, ClassLoader aLoader) throws Exception {
		IDefaultContext result = null;
		result = pListContextImpl.get(aContextNameImpl);
		if (result == null) {
			Class<?> wContextImpl = aLoader.loadClass(aContextNameImpl);
			Object wOb = wContextImpl.newInstance();
			IDefaultContext wWOb = (IDefaultContext) wOb;
			result = wWOb;
			pListContextImpl.put(aContextNameImpl, result);
		}

		return result;
	}

	public ITracer getTracer() {
		IMainContext wContext = (IMainContext) getContext(IMainContext.class, IMainContext.class.getClassLoader());
		if (wContext != null) {
			return wContext.getTracer();
		}
		return null;
	}

	/**
	 * The annotation is read before the try block, so an interface without X3ContextDescr throws
	 * instead of returning null.
	 */
	public IDefaultContext getContext(Class<?> aName, ClassLoader aLoader) {
		X3ContextDescr wAnn = aName.getAnnotation(X3ContextDescr.class);
		String aImplName = wAnn.implementation();
		try {
			IDefaultContext wContext = pListContext.get(aName.getName());
			if (wContext == null) {

				IDefaultContext wOb = getContextImpl(aImplName, aLoader);
				pListContext.put(aName.getName(), wOb);
				// Runs after the put so the new context also receives the registered services and
				// the bundle context.
				updateAllKnownContext();
				wContext = wOb;
			}
			return wContext;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Each context gets setServiceBase once per registered service, in list order. With no
	 * services, only setObject runs, and it runs even when pBundleContext is null.
	 */
	public void updateAllKnownContext() {
		for (final CServiceBase item : pListServices) {
			for (final IDefaultContext witem : pListContext.values()) {
				witem.setServiceBase(item);
				witem.setBundleContext(pBundleContext);
			}
		}
		for (final IDefaultContext witem : pListContext.values()) {
			witem.setObject(pBundleContext);
		}
	}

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
		for (final IDefaultContext witem : pListContext.values()) {
			witem.setServiceBase(aService);

		}
		// May create the services context, which reruns updateAllKnownContext including the
		// service just added.
		IServicesContext wContext = (IServicesContext) getContext(IServicesContext.class,
				IServicesContext.class.getClassLoader());
		// This is read before the annotation check, so the service class must directly implement
		// an interface even when it is annotated.
		Class<?> wInt = aService.getClass().getInterfaces()[0];
		X3Service wAnn = getX3ServiceAnnotation(aService.getClass());
		String aServiceName = null;
		if (wAnn != null) {
			aServiceName = wAnn.serviceName();
		} else {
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
		for (final IDefaultContext witem : pListContext.values()) {
			if (witem instanceof ICommContext) {
				((ICommContext) witem).addPoolConfig(aPoolConfig.getDependPoolId(), aPoolConfig);
			}
		}
	}

	@Override
	public void addTester(CTesterBase aTester) {
		ITesterContext wContext = (ITesterContext) getContext(ITesterContext.class, ITesterContext.class.getClassLoader());
		wContext.addTester(aTester);

	}

	public BundleContext getBundleContext() {
		return pBundleContext;
	}

	/**
	 * Only stores the value; contexts receive it at the next updateAllKnownContext.
	 */
	public void setBundleContext(BundleContext pBundleContext) {
		this.pBundleContext = pBundleContext;
	}

}
