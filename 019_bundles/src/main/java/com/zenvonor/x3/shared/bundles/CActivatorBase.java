/*
 * Base for OSGi bundle activators: the framework's start and stop calls are forwarded to the
 * abstract doStart and doStop, and any Throwable they raise is logged and rethrown as an Exception
 * that names the activator. setBundleContext stores the context in a static field shared by every
 * instance of this class. It then copies the bundle's id and symbolic name into per-instance
 * fields, which the description and banner logs read. Other helpers compare service ids and event
 * types, list the bundles using a service reference, register console command providers, and dump
 * caller, thread and instancing class loaders plus visible packages to the log.
 */
package com.zenvonor.x3.shared.bundles;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CCallerContext;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.CXStringUtils;
import com.zenvonor.x3.shared.bundles.annotation.X3Context;
import com.zenvonor.x3.shared.bundles.context.IMainContext;
import com.zenvonor.x3.shared.bundles.services.IServiceConfig;
import com.zenvonor.x3.shared.bundles.services.IServiceConsole;
import com.zenvonor.x3.shared.bundles.services.IServiceExtends;
import com.zenvonor.x3.shared.bundles.services.IServiceMessage;
import com.zenvonor.x3.shared.bundles.services.IServiceTrace;

import java.util.Hashtable;

import org.eclipse.osgi.framework.console.CommandProvider;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceEvent;
import org.osgi.framework.ServiceReference;

public abstract class CActivatorBase extends CObjectBase implements BundleActivator {

	/**
	 * Each takes a service id and a bundle symbolic name, except LIB_USED, which takes a service
	 * id and the text built by usingBundlesInString.
	 */
	public static final String    LIB_CREATE               = "Create the service [%s] in [%s]"                                          ;
	public static final String    LIB_RELEASE              = "Release the service [%s] from [%s]"                                       ;
	public static final String    LIB_STORE                = "Create & store the service [%s] in [%s]"                                  ;
	public static final String    LIB_SN                   = "SymbolicName"                                                             ;
	public static final String    LIB_USED                 = "Service [%s] used by bundles:\n%s"                                        ;
	/**
	 * Prefix for the lines in trace.
	 */
	private static final String   LIB_LINE                 = "===== [%d,%s] =============================="                       ;
	/**
	 * Prefix for the doStart() in trace.
	 */
	private static final String   LIB_LINE_DOSTART         = "#####\n===== [%d,%s] ============================== \ndoStart : begin" ;
	/**
	 * Prefix for the end of doStart() in trace.
	 */
	private static final String   LIB_LINE_DOSTART_END     = "doStart : end\n===== [%d,%s] =============================="                ;
	/**
	 * Prefix for the doStop() in trace.
	 */
	private static final String   LIB_LINE_DOSTOP          = "===== [%d,%s] ============================== \ndoStop : begin"           ;
	/**
	 * Prefix for the end of doStop() in trace.
	 */
	private static final String   LIB_LINE_DOSTOP_END      = "doStop : end\n===== [%d,%s] =============================="                  ;

	/**
	 * One line per user bundle in addUsingBundlesInSB: its zero-based position in the array, its
	 * symbolic name, then its bundle id.
	 */
	private static final String   FORMAT_BUNDLE_LINE       = "\n - %d - name=[%s] id=[%d]"                                              ;

	/**
	 * Standard OSGi service property holding the String[] of interface names that a service was
	 * registered under.
	 */
	public static final String    PROPERTY_OBJECT_CLASS    = "objectClass"                                                              ;

	// =========================================================================

	private static BundleContext  pBundleContext                                                                                         ;

	// =========================================================================

	/**
	 * addUsingBundlesInSB.
	 * @param aSB
	 * @param aServiceConsoleRef
	 * @return
	 */
	public static StringBuilder addUsingBundlesInSB(StringBuilder aSB, ServiceReference aServiceConsoleRef) {
		// The framework gives null when no bundle uses the service, and then nothing is appended,
		// not even the count, so aSB comes back unchanged. With two users, the NbUsingBundles
		// entry with value 2 is followed by a line starting "- 0 - name=[" and one starting "- 1 -
		// name=[".
		Bundle[] wBundles = aServiceConsoleRef.getUsingBundles();
		if(wBundles != null) {
			int wMax = wBundles.length;
			CStringFacilities.addInStringDescr(aSB, "NbUsingBundles", wMax);
			Bundle wBundle							;
			for (int wI = 0; wI < wMax; wI++) {
				wBundle = wBundles[wI]			;
				aSB.append(String.format(FORMAT_BUNDLE_LINE, wI, wBundle.getSymbolicName(), wBundle.getBundleId()))	;
			}
		}
		return aSB;
	}
	/**
	 * usingBundlesInString.
	 * @param aServiceConsoleRef
	 * @return
	 */
	public static String usingBundlesInString(ServiceReference aServiceConsoleRef) {
		// A fresh builder, so the result holds only the count entry and the per-bundle lines.
		return addUsingBundlesInSB(new StringBuilder(), aServiceConsoleRef).toString()		;
	}

	// =========================================================================

	/**
	 * Id and SymbolicName of the Bundle.
	 */
	private long   pBundleId            = 0 ;
	/**
	 * These stay at 0 and "" until initBundleInfos runs, so descriptions and banners written
	 * before setBundleContext show an empty name.
	 */
	private String pBundleSymbolicName  = "";

	// =========================================================================

	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB) {
		// Only the symbolic name goes into the description; the id appears in the doStart and
		// doStop banners.
		CStringFacilities.addInStringDescr(aSB, LIB_SN , getBundleSymbolicName());
		return aSB;
	}

	@Override
	public CTraceBuffer addDescrInTB(CTraceBuffer aTB) {
		aTB.appendDescr(LIB_SN, getBundleSymbolicName());
		return aTB;
	}

	/**
	 * consoleCommandRegister.
	 * @param aCommandProvider
	 */
	protected void consoleCommandRegister(CommandProvider aCommandProvider) {
		// This reads the static context, so it registers only after some instance has called
		// setBundleContext; otherwise the provider is only reported in the log. Registration uses
		// an empty property table.
		if(! hasBundleContext()) {
			log("CAN'T REGISTER COMMAND : no BundleContext available !");
		}
		else {
			getBundleContext().registerService(CommandProvider.class.getName(), aCommandProvider, new Hashtable<String, Object>());
			// The provider's help text is logged to show which commands became available.
			log("Register command(s) :\n%s", aCommandProvider.getHelp());
		}
	}

	/**
	 * Subclass startup hook, called only from start, which logs and wraps anything it throws.
	 */
	public abstract void doStart(BundleContext context)
	throws Exception;

	public abstract void doStop(BundleContext context)
	throws Exception;

	/**
	 * Static, so this returns the context most recently passed to setBundleContext by any
	 * instance, or null before the first such call.
	 */
	public static BundleContext getBundleContext() {
		return pBundleContext;
	}

	public long getBundleId() {
		return pBundleId;
	}

	public String getBundleSymbolicName() {
		return pBundleSymbolicName;
	}

	/**
	 * Form of the symbolic name used in the four doStart and doStop banner lines.
	 */
	private String getAjustedBundleSymbolicName() {
		return CXStringUtils.strAdjustLeft(getBundleSymbolicName(), 40, ' ');
	}

	/**
	 * Service ids are fully qualified interface names, the same strings found in the objectClass
	 * property of a service registered under that interface; the isServiceXxxId methods compare
	 * against them.
	 */
	public String getServiceConfigId() {
		return IServiceConfig.class.getName();
	}

	public String getServiceConsoleId() {
		return IServiceConsole.class.getName();
	}

	public String getServiceExtendsId() {
		return IServiceExtends.class.getName();
	}

	public String getServiceMessageId() {
		return IServiceMessage.class.getName();
	}

	public String getServiceTraceId() {
		return IServiceTrace.class.getName();
	}

	protected boolean hasBundleContext() {
		return getBundleContext() != null;
	}

	/**
	 * Id and name are copied so that later logging does not need the Bundle object again.
	 */
	protected void initBundleInfos(Bundle aBundle) {
		setBundleSymbolicName(aBundle.getSymbolicName());
		setBundleId(aBundle.getBundleId());
	}

	/**
	 * Only REGISTERED and UNREGISTERING are tested, so MODIFIED and any other event type match
	 * neither predicate.
	 */
	public boolean isEventServiceRegister(int aEventType) {
		return ServiceEvent.REGISTERED == aEventType;
	}

	public boolean isEventServiceUnregister(int aEventType) {
		return ServiceEvent.UNREGISTERING == aEventType;
	}

	/**
	 * equals is called on the constant, so a null id gives false rather than an exception.
	 */
	public boolean isServiceConfigId(String aServiceId) {
		return getServiceConfigId().equals(aServiceId);
	}

	public boolean isServiceConsoleId(String aServiceId) {
		return getServiceConsoleId().equals(aServiceId);
	}

	public boolean isServiceExtendsId(String aServiceId) {
		return getServiceExtendsId().equals(aServiceId);
	}

	public boolean isServiceMessageId(String aServiceId) {
		return getServiceMessageId().equals(aServiceId);
	}

	public boolean isServiceTraceId(String aServiceId) {
		return getServiceTraceId().equals(aServiceId);
	}

	protected void logCallerVisiblePackages(boolean aWithSageFilter) {
		log(CPackageUtilities.dumpCallerVisiblePackages(aWithSageFilter));
	}

	/**
	 * Three sections are written in order, callers, thread context loader, then instancing loader,
	 * separated by newlines and logged as a single message.
	 */
	protected void logClassLoader(boolean aWithSageFilter) {
		StringBuilder wSB = new StringBuilder()	;
		logCallersClassLoaderInSB(wSB, aWithSageFilter);
		wSB.append('\n');
		logThreadClassLoaderInSB(wSB);
		wSB.append('\n');
		logInstancierClassLoaderInSB(wSB);
		log(wSB.toString());
	}

	/**
	 * logInstancierClassLoaderInSB : log le classLoader de la CObjectBase (utilisé pour instancier)
	 * @param aSB
	 */
	private void logInstancierClassLoaderInSB(StringBuilder aSB) {
		aSB.append("Classloader  who instanciate :")										;
		// This instance exists only so its class loader can be read as the loader that
		// instantiates CObjectBase objects.
		CObjectBase wObj = new CObjectTest()												;
		ClassLoader wClassLoaderI = wObj.getClass().getClassLoader()						;
		aSB.append(String.format("\n   - Loader=[%s]", wClassLoaderI != null ? wClassLoaderI.toString() : "ClassLoaderI is null !"));
	}

	/**
	 * logThreadClassLoaderInSB : log le classloader du thread utilisant l'activator
	 * @param aSB
	 */
	private void logThreadClassLoaderInSB(StringBuilder aSB) {
		aSB.append("Classloader of the thread :")           ;
		ClassLoader wClassLoaderT = Thread.currentThread().getContextClassLoader()	;
		aSB.append(String.format("\n   - Loader=[%s]", wClassLoaderT.toString()));
	}

	/**
	 * logCallersClassLoaderInSB : log le classLoader des callers
	 * @param aSB
	 * @param aWithSageFilter
	 */
	private void logCallersClassLoaderInSB(StringBuilder aSB, boolean aWithSageFilter) {
		aSB.append("Classloader of the callers :")			;
		// Caller classes come from CCallerContext, in its order; the position printed is the index
		// into this array.
		Class<?>[] wCallersClass = CCallerContext.getCallers();
		int wMax = wCallersClass.length						;
		for (int wI = 0; wI < wMax; wI++) {
			String wCaller = wCallersClass[wI].getName() ;
			// With the filter on, only com.ixvodex and com.zenvonor callers are listed. The index still
			// counts filtered-out callers, so the numbers in the output can skip.
			if(! aWithSageFilter || wCaller.startsWith("com.ixvodex") || wCaller.startsWith("com.zenvonor")) {
				// Classes loaded by the bootstrap loader report a null loader, which is printed as
				// "None".
				if(wCallersClass[wI].getClassLoader() != null) {
					String wClassLoader = wCallersClass[wI].getClassLoader().toString();
					aSB.append(String.format("\n   - Caller(%d)=[%s] \tLoader=[%s]", wI, wCaller, wClassLoader));
				}
				else {
					aSB.append(String.format("\n   - Caller(%d)=[%s] \tLoader=[%s]", wI, wCaller, "None"));
				}
			}
		}
	}

	/**
	 * Turns the package filter off, so every caller and package is listed; logExecutionContext()
	 * with no argument keeps it on.
	 */
	public void logExecutionContextAll() {
		logExecutionContext(false);
	}

	public void logExecutionContext() {
		logExecutionContext(true);
	}

	/**
	 * Writes three parts in this order: the runtime context id, the class loaders, then the
	 * visible packages.
	 */
	public void logExecutionContext(boolean aWithSageFilter) {
		logRuntimeContext();
		logClassLoader(aWithSageFilter);
		logVisiblePackages(aWithSageFilter);
	}

	public void logDoStart() {
		// The doStart banner opens with an extra "#####" line, marking each start clearly in the
		// trace; the end and doStop banners bracket the rest with the same id and name.
		log(LIB_LINE_DOSTART, getBundleId(), getAjustedBundleSymbolicName());
	}

	public void logDoStartEnd() {
		log(LIB_LINE_DOSTART_END, getBundleId(), getAjustedBundleSymbolicName());
	}

	public void logDoStop() {
		log(LIB_LINE_DOSTOP, getBundleId(), getAjustedBundleSymbolicName());
	}

	public void logDoStopEnd() {
		log(LIB_LINE_DOSTOP_END, getBundleId(), getAjustedBundleSymbolicName());
	}

	private void logRuntimeContext() {
		log("RuntimeContext :\n   -%s", CRuntimeContext.getRuntimeContextId());
	}

	public void logServiceName(ServiceReference aServiceReference) {
		String[] wServiceConsoleNames = (String[]) aServiceReference.getProperty(PROPERTY_OBJECT_CLASS);
		// Only the first interface name is logged; a missing or empty objectClass array logs "no
		// property ".
		String   wServiceConsoleName  = wServiceConsoleNames != null && wServiceConsoleNames.length > 0 ? wServiceConsoleNames[0] : "no property ";
		log("Name from ServiceReference is [%s]",wServiceConsoleName );
	}

	protected void logVisiblePackages(boolean aWithSageFilter) {
		logCallerVisiblePackages(aWithSageFilter);
	}

	protected void setBundleContext(BundleContext aBundleContext) {
		// The static field is set first, then this instance's id and name are taken from the
		// context's own bundle; a null argument sets the field to null and then throws
		// NullPointerException at getBundle.
		pBundleContext = aBundleContext ;
		initBundleInfos(aBundleContext.getBundle());
	}

	protected void setBundleId(long aBundleId) {
		pBundleId = aBundleId;
	}

	protected void setBundleSymbolicName(String bundleSymbolicName) {
		pBundleSymbolicName = bundleSymbolicName;
	}

	protected void setThreadClassLoader(ITracer aTracer) {
		// The current thread's context loader is wrapped in a CClassLoaderBase built with the
		// tracer, and the wrapper is installed. Only the calling thread changes, and a second call
		// wraps the previous wrapper.
		ClassLoader     wClassLoaderT    = Thread.currentThread().getContextClassLoader();
		CClassLoaderBase wClassLoaderBase = new CClassLoaderBase(aTracer, wClassLoaderT)	 ;
		Thread.currentThread().setContextClassLoader(wClassLoaderBase)	;
	}

	@Override
	public void start(BundleContext context)
	throws Exception {
		// Throwable is caught, Errors included, so the framework always receives a checked
		// Exception whose message names this activator and whose cause is the original.
		try {
			doStart(context);
		} catch (Throwable e) {
			log(e);
			String wMess = String.format("Throwable in start method of activator [%s]", this.toString());
			throw new Exception(wMess, e);
		}
	}

	@Override
	public void stop(BundleContext context)
	throws Exception {
		// Same wrapping as start, applied to doStop.
		try {
			doStop(context);
		} catch (Throwable e) {
			log(e);
			String wMess = String.format("Throwable in stop method of activator [%s]", this.toString());
			throw new Exception(wMess, e);
		}
	}

	/**
	 * X3 Context accessor, marked with X3Context.
	 * 
	 * @return null
	 */
	@X3Context
	protected IMainContext getX3Context() {
		// In this class the method returns null; it is protected and not final, so a subclass can
		// override it.
		return null;
	}

}
