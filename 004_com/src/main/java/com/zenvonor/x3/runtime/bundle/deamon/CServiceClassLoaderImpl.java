/*
 * Keeps one current daemon class loader and replaces it with a fresh one on request. initService
 * records the caller's class loader as the bundle loader, resolves the extends-classes
 * subdirectory of the install data, builds the first CDeamonClassLoader from those two and logs
 * its parent chain. installNewClassLoader later builds a new loader from the same bundle loader
 * and directory and makes it current, and getClassLoader returns whichever loader is current at
 * that moment. The bundle loader and directory are set only in initService, so it must run first;
 * before that getClassLoader returns null.
 */
package com.zenvonor.x3.runtime.bundle.deamon;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CCallerContext;
import com.ixvodex.util.CXFileDir;
import com.zenvonor.x3.shared.bundles.CConstants;
import com.zenvonor.x3.shared.bundles.CServiceBase;
import com.zenvonor.x3.shared.bundles.IMessage;
import com.zenvonor.x3.shared.bundles.services.IServiceClassLoader;

// ====================================================================================
public class CServiceClassLoaderImpl extends CServiceBase implements IServiceClassLoader {
// ====================================================================================

	/**
	 * Trace methodes
	 */
	static final String LIB_CLASSNAME = "ClassName";

	/**
	 * Format strings for dumpStackOfClassLoader: one line for the loader itself, then one numbered
	 * line per parent.
	 */
	private static final String LIB_CURRENT = " - current()=[%s]";

	/**
	 * Method name written into both trace buffers built by the traceInstallNewClassLoader
	 * overloads.
	 */
	static final String LIB_METHOD_INCL = "installNewClassLoader";

	static final String LIB_OLDCL = "OldDeamonClassLoader";

	private static final String LIB_PARENT = " - parent(%d)=[%s]";

	static final String LIB_TIMESTAMP = "TimeStamp";


	/**
	 * Parent handed to every CDeamonClassLoader this service builds, so every loader shares the
	 * same parent.
	 */
	private ClassLoader pBundleClassLoader;

	/**
	 * Read and written only through the synchronized accessors, so a thread calling getClassLoader
	 * sees the loader most recently installed by another thread.
	 */
	private CDeamonClassLoader pCurrentClassLoader;

	/**
	 * Directory passed unchanged to every new CDeamonClassLoader; set once in initService.
	 */
	private CXFileDir pExtendsClassDir;

	private ITracer pTracer;


	// ================================================================================
	public CServiceClassLoaderImpl(final ITracer aTracer, final String aInstallDataPath) {
	// ================================================================================

		super(aInstallDataPath);
		pTracer = aTracer;
	}


	// =====================================================================
	private String dumpStackOfClassLoader(final ClassLoader aClassLoader) {
	// =====================================================================
		StringBuilder wSB = new StringBuilder();
		wSB.append("ClassLoader chain:");

		// aClassLoader must be non-null because toString is called on it; for example, a loader L
		// whose only parent is P gives "ClassLoader chain:", " - current()=[L]" and " -
		// parent(0)=[P]" on separate lines.
		wSB.append('\n').append(String.format(LIB_CURRENT, aClassLoader.toString()));
		int wI = 0;
		ClassLoader wParent = aClassLoader.getParent();
		// The walk ends at the first null parent, so the count printed is the number of non-null
		// ancestors minus one for the last index.
		while(wParent != null) {
			wSB.append('\n').append(String.format(LIB_PARENT, wI, wParent.toString()));
			wParent = wParent.getParent();
			wI++;
		}

		return wSB.toString();
	}


	// ================================================
	@Override public void endService() throws Exception {
	// ================================================

		logStepBegin("endService");

		logStepEnd("endService");
	}


	// ==========================================================
	private ClassLoader getBundleClassLoader() {
	// ==========================================================

		return pBundleClassLoader;
	}


	// ==========================================================
	private ClassLoader getCallerClassLoader() {
	// ==========================================================
		Class<?> wCaller = CCallerContext.getCaller(this.getClass().getPackage().getName());
		// Null when CCallerContext finds no caller class for this package name.
		return wCaller == null ? null : wCaller.getClassLoader();
	}


	// ================================================
	@Override public ClassLoader getClassLoader() {
	// ================================================

		return getCurrentClassLoader();
	}


	// =====================================================
	private synchronized CDeamonClassLoader getCurrentClassLoader() {
	// =====================================================
		return pCurrentClassLoader;
	}


	// =======================================
	private CXFileDir getExtendsClassDir() {
	// =======================================
		return pExtendsClassDir;
	}


	// =================================
	@Override public String getId() {
	// =================================

		return this.getClass().getName();
	}



	// ===========================================================
	@Override public void initService() throws Exception {
	// ===========================================================

		logStepBegin("initService");

		// Order matters: the bundle loader and the extends directory must both be set before
		// insertNewDeamonClassLoader, whose constructor call reads them.
		setBundleClassLoader(getCallerClassLoader());

		log("BundleClassLoader=[%s]", getBundleClassLoader().toString());

		//init ExtendsClassDir
		setExtendsClassDir(this.initInstallDataSubDir(CConstants.SUBPATH_EXTENDSCLASSES));
		log("ExtendsClassDir=[%s]", getExtendsClassDir().getAbsolutePath());

		//init first DeamonClassLoader
		insertNewDeamonClassLoader();
		//Logs Stack
		logStackOfClassLoader(getClassLoader());

		logStepEnd("initService");
	}


	// ===============================================
	private void insertNewDeamonClassLoader() {
	// ===============================================


		CDeamonClassLoader wDeamonClassLoader;
		// Every loader gets the same tracer, parent and directory; nothing besides the
		// current-loader field refers to the previous loader here.
		wDeamonClassLoader = new CDeamonClassLoader(pTracer, getBundleClassLoader(), getExtendsClassDir());
		this.setCurrentClassLoader(wDeamonClassLoader);

	}


	//========================================================================
	@Override public boolean installNewClassLoader(final IMessage aMessage) {
	//========================================================================


		if (pTracer.isTraceDebugOn())
			this.traceInstallNewClassLoader(aMessage);

		//recuperation du classloader courant
		CDeamonClassLoader wOldDeamonClassLoader = this.getCurrentClassLoader();

		// The old loader is captured before the swap so the second trace can report which loader
		// was replaced.
		this.insertNewDeamonClassLoader();

		if (pTracer.isTraceDebugOn())
			this.traceInstallNewClassLoader(wOldDeamonClassLoader);

		// Returns true on every path that completes; a failure inside the constructor propagates
		// as an exception instead.
		return true;

	}


	// ================================================================================
	private void logStackOfClassLoader(final ClassLoader aClassLoader) {
	// ================================================================================

		this.log(dumpStackOfClassLoader(aClassLoader));
	}


	// =============================================================================
	private void setBundleClassLoader(final ClassLoader aBundleClassLoader) {
	// =============================================================================

		pBundleClassLoader = aBundleClassLoader;
	}


	// ==================================================================================
	private synchronized void setCurrentClassLoader(final CDeamonClassLoader aCurrentClassLoader) {
	// ==================================================================================

		this.pCurrentClassLoader = aCurrentClassLoader;
	}


	// ===================================================================
	private void setExtendsClassDir(final CXFileDir aExtendsClassDir) {
	// ===================================================================

		pExtendsClassDir = aExtendsClassDir;
	}


	// ==========================================================================================
	private void traceInstallNewClassLoader(final CDeamonClassLoader aDeamonClassLoader ) {
	// ==========================================================================================

		CTraceBuffer wTB = pTracer.popTraceBuffer();

		// Both overloads follow the same pattern: take a buffer from the tracer, fill it, trace it
		// at level 9, then hand it back with pushTraceBuffer.
		wTB.appendMethodName(LIB_METHOD_INCL);
		wTB.appendDescr(LIB_OLDCL, aDeamonClassLoader.toString());

		pTracer.trace(this, 9, wTB);
		// The buffer is returned only after trace has used it, so the tracer can reuse it for the
		// next trace call.
		pTracer.pushTraceBuffer(wTB);
	}


	// ===================================================================
	private void traceInstallNewClassLoader(final IMessage aMessage) {
	// ===================================================================
		CTraceBuffer wTB = pTracer.popTraceBuffer();

		wTB.appendMethodName(LIB_METHOD_INCL);
		// Records the CLASSNAME and TIMESTAMP properties carried by the request message, as
		// returned by getProperty.
		wTB.appendDescr(LIB_CLASSNAME, aMessage.getProperty("CLASSNAME"));
		wTB.appendDescr(LIB_TIMESTAMP, aMessage.getProperty("TIMESTAMP"));

		pTracer.trace(this, 9, wTB);

		pTracer.pushTraceBuffer(wTB);
	}

} //class
