/*
 * Starts and stops the server side of the daemon. initService creates a tracer named "SERVER",
 * starts a CX3Runtime on the configured adxd port, installs a CDeamonSessionFactory built from the
 * other services, and then creates six tool objects. endService undoes this in reverse order: it
 * ends the runtime services, destroys the tools and closes the tracer. The services passed to the
 * constructor are kept only to be passed on to the session factory and the tools. The tracer and
 * the runtime stay null outside the span from initService to endService.
 */
package com.zenvonor.x3.runtime.bundle.deamon;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.server.CX3Runtime;
import com.zenvonor.x3.shared.bundles.CInstallParams;
import com.zenvonor.x3.shared.bundles.CProxyInfos;
import com.zenvonor.x3.shared.bundles.CServiceBase;
import com.zenvonor.x3.shared.bundles.CToolObjectBase;
import com.zenvonor.x3.shared.bundles.services.IServiceClassLoader;
import com.zenvonor.x3.shared.bundles.services.IServiceConfig;
import com.zenvonor.x3.shared.bundles.services.IServiceExtends;
import com.zenvonor.x3.shared.bundles.services.IServiceResources;

import java.util.ArrayList;
import java.util.List;

// ====================================================================================
public class CServiceDeamonImpl extends CServiceBase implements IServiceDeamon {
// ====================================================================================

	private static final String ADXD_PORT = "runtime.bundle_deamon.adxd.port";
	public static final String LIB_METHOD_TOOLSDESTROY = "destroyTools";
	public static final String LIB_METHOD_TOOLSINIT = "initTools";

	/**
	 * Taken from the config service at construction; the config service itself is not kept.
	 */
	private final CInstallParams pInstallParams;
	private final CProxyInfos pProxyInfos;
	private final IServiceClassLoader pServiceClassLoader;
	private final IServiceExtends pServiceExtends;
	private final IServiceLogActivity pServiceLogActivity;
	private final IServiceResources pServiceResources;
	/**
	 * Filled in creation order by initTools and destroyed in the same order by destroyTools.
	 */
	private final List<CToolObjectBase> pTools = new ArrayList<CToolObjectBase>();
	/**
	 * Null before initService and after endService; the null checks in endService let it run even
	 * when initService stopped partway.
	 */
	private ITracer pTracer = null;
	private CX3Runtime pX3Runtime = null;


	// ================================================================================
	CServiceDeamonImpl(final String aInstallDataPath
					, final IServiceConfig aServiceConfig
					, final IServiceExtends aServiceExtends
					, final IServiceResources aServiceResources
					, final IServiceClassLoader aServiceClassLoader
					, final IServiceLogActivity aServiceLogActivity) {
	// ================================================================================

		super(aInstallDataPath);

		pInstallParams = aServiceConfig.getInstallParams();
		pProxyInfos = aServiceConfig.getProxyInfos();

		pServiceExtends = aServiceExtends;
		pServiceResources = aServiceResources;
		pServiceClassLoader = aServiceClassLoader;
		pServiceLogActivity = aServiceLogActivity;
	}


	// ===========================================================
	private void destroyTools() throws Exception {
	// ===========================================================

		logStepBegin("destroyTools");

		// Counts the tools destroyed; if one destroy call throws, the loop stops there and the
		// exception leaves endService before the tracer is closed.
		int wI = 0;
		for (CToolObjectBase wTool : pTools) {
			wTool.destroy();
			wI++;
		}

		log("NbDestroyedTools=[%d}", wI);
		logStepEnd("destroyTools");
	}


	// ================================================
	@Override public void endService() throws Exception {
	// ================================================

		logStepBegin("endService");

		// Runtime services end first, then the tools, and the tracer is closed last, so the tracer
		// given to the runtime and the session factory stays open until both are finished.
		if (pX3Runtime != null) {
			pX3Runtime.endServices();
			pX3Runtime = null;
		}
		destroyTools();
		if (pTracer != null) {
			this.getServiceTrace().closeTracer(pTracer);
			pTracer = null;
		}

		logStepEnd("endService");
	}


	// ============================================
	int getAdxdPort() {
	// ============================================

		return pInstallParams.getIntProperty(ADXD_PORT);
	}


	// ==================================================
	private String getComponentVersion() {
	// ==================================================
		return this.getInstallParams().getComponentVersion();
	}


	// ================================================
	@Override public String getId() {
	// ================================================

		return IServiceDeamon.class.getName();
	}


	// ==================================================
	private CInstallParams getInstallParams() {
	// ==================================================

		return pInstallParams;
	}


	// ======================================
	private int getNbTools() {
	// ======================================

		return pTools.size();
	}


	// =================================================
	private CProxyInfos getProxyInfos() {
	// =================================================

		return pProxyInfos;
	}


	// =================================================
	IServiceClassLoader getServiceClassLoader() {
	// =================================================

		return pServiceClassLoader;
	}


	// =================================================
	IServiceExtends getServiceExtends() {
	// =================================================

		return pServiceExtends;
	}


	// =====================================================
	IServiceLogActivity getServiceLogActivity() {
	// =====================================================

		return pServiceLogActivity;
	}


	// =====================================================
	IServiceResources getServiceResources() {
	// =====================================================

		return pServiceResources;
	}


	// ===============================================
	@Override public ITracer getTracer() {
	// ===============================================

		return pTracer;
	}


	// ==========================================================
	@Override public void initService() throws Exception {
	// ==========================================================

		logStepBegin("initService");

		// The tracer must exist before initX3Runtime, which passes getTracer() to CX3Runtime and
		// to the session factory; the tools are created after the runtime is running.
		initTracer();
		initX3Runtime();
		initTools();

		logStepEnd("initService");
	}


	// ========================================================
	private void initTools() throws Exception {
	// ========================================================

		logStepBegin("initTools");

		// The stubs factory is the only tool that needs install parameters and proxy information;
		// the next three take no arguments.
		storeTool(new CToolFactoryStubs(getInstallParams(), getProxyInfos()));
		storeTool(new CToolFactoryBeans());
		storeTool(new CToolFactoryObjects());
		storeTool(new CToolReflection());
		// The reader and the writer each fetch the resources for the install language separately,
		// through the same call.
		storeTool(new CToolArrayReader(getServiceResources().getResources(getInstallParams().getLanguage())));
		storeTool(new CToolArrayWriter(getServiceResources().getResources(getInstallParams().getLanguage())));

		// Reports the list size, which is six after one initService call.
		log("NbInitializedTools=[%d}", getNbTools());
		logStepEnd("initTools");
	}


	// ==================================
	private void initTracer() {
	// ==================================

		setTracer(getServiceTrace().newTracer("SERVER"));

	}

// =================================================
	private void initX3Runtime() throws Exception {
	// =================================================
		pX3Runtime = new CX3Runtime(getTracer());
		// The port is set before launchServices so the runtime starts on the configured value.
		pX3Runtime.setAdxdPort(this.getAdxdPort());
		pX3Runtime.launchServices();

		// The factory receives the tracer, the component version and four services, so each
		// session it builds can reach all of them.
		CDeamonSessionFactory wFactory = new CDeamonSessionFactory(pTracer
				, this.getComponentVersion()
				, this.getServiceExtends()
				, this.getServiceResources()
				, this.getServiceClassLoader()
				, this.getServiceLogActivity());
		pX3Runtime.getIxvodexService().setSessionFactory(wFactory);

		log(pX3Runtime.toStringDescr());
	}


// ======================================================
	@Override public boolean isMe(final String aServiceId) {
	// ======================================================
		return this.getId().equals(aServiceId);
	}


	// ==============================================
	private void setTracer(final ITracer aTracer) {
	// ==============================================

		pTracer = aTracer;
	}


	// ===================================================================
	private void storeTool(final CToolObjectBase aTool) {
	// ===================================================================

		pTools.add(aTool);
		// Each tool is logged as soon as it is added, so the log shows how far initTools got if a
		// later constructor throws.
		log("storedTool=[%s]", aTool.toStringDescr());
	}

} //class
