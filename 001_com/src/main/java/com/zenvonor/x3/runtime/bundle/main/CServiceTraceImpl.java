package com.zenvonor.x3.runtime.bundle.main;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.CTraceCli;
import com.ixvodex.tracecli.CTraceCliChanel;
import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;
import com.zenvonor.x3.shared.bundles.CInstallParams;
import com.zenvonor.x3.shared.bundles.CServiceBase;
import com.zenvonor.x3.shared.bundles.services.IServiceTrace;

public class CServiceTraceImpl extends CServiceBase implements IServiceTrace {
	/** level of trace canal*/
	static final String LIB_LEVEL = "level";
	/** name of trace canal*/
	static final String LIB_NAME = "name";
	private static final String TRACE_CLEVEL = "runtime.bundle_main.trace.canal.level";
	private static final String TRACE_CNAME = "runtime.bundle_main.trace.canal.name";
	private static final String TRACE_CON = "runtime.bundle_main.trace.canal.on";
	private static final String TRACE_HOST = "runtime.bundle_main.trace.server.host";
	private static final String TRACE_NAME = "runtime.bundle_main.trace.name";
	private static final String TRACE_ON = "runtime.bundle_main.trace.on";
	private static final String TRACE_PORT = "runtime.bundle_main.trace.server.port";
	private CInstallParams pInstallParams;
	private CTraceCliChanel pTraceChanel = null;
	private CTraceCli pTraceCli = null;
	protected ITracer pTracer = CTracerNull.getInstance();
	protected String pHostTrace = null;
	protected int pPortTrace = -1;
	
	CServiceTraceImpl(String aInstallDataPath, CInstallParams aInstallParams) {
		super(aInstallDataPath);
		// The service registers itself as the trace service before the fields are reset.
		setServiceTrace(this);
		pInstallParams = aInstallParams; 
		// The service starts with the null tracer, so tracing calls work before initService runs.
		razTracli();
	}

	/**
	 * <p> 
	 * Close the specified trace chanel 
	 * </p> 
	 * <p> 
	 * Warning! call this method carefully. <code>aTracer</code> must not be use for tracing after calling this method 
	 * </p> 
	 * 
	 * @see destroyChanel
	 * 
	 * @param aTracer the trace chanel to be closed
	 * @return true if chanel is well closed
	 */
	public boolean closeTracer(ITracer aTracer) {
		// Only channels created by the current trace client can be closed; any other tracer
		// returns false.
		if (aTracer != null && aTracer instanceof CTraceCliChanel && hasTraceCli()) {
			pTraceCli.destroyChanel((CTraceCliChanel)aTracer);
			return true;
		}
		return false;	
	}
	
	
	private void disposeTracer() {
		if (hasTraceCli()) {
			pTraceCli.closeAllChanels();
			razTracli();
		}
	}
	
	public void endService() throws Exception
	{
		disposeTracer();
	}
	
	public ITracer getDefaultTracer() {
		return pTracer;
	}
	
	
	/** 
	 * <p>
	 * Get the default configured <code>ITracer</code>  
	 * </p>
	 * 
	 * @param withBuffer unused
	 * @return the default <code>ITracer</code>
	 */
	public ITracer getDefaultTracer(boolean withBuffer) {
		return pTracer;
	}

	public String getId() {
		return IServiceTrace.class.getName();
	} 

	
	public int getTraceChanelLevel() {
		// The channel level defaults to 0 when the property is not set.
		return pInstallParams.getIntProperty(TRACE_CLEVEL, 0);
	}
	
	public String getTraceChanelName() {
		return pInstallParams.getProperty(TRACE_CNAME);
	}
	
	public boolean getTraceChanelOn() {
		return pInstallParams.getBoolProperty(TRACE_CON, false);
	}

	public String getTraceHost() {
		// A host set through setNewHost takes priority over the install parameters.
		if (pHostTrace != null)
			return pHostTrace;
		else
			return pInstallParams.getProperty(TRACE_HOST);
	}
	
	public String getTraceName() {
		return pInstallParams.getProperty(TRACE_NAME);
	}

	public boolean getTraceOn() {
		return pInstallParams.getBoolProperty(TRACE_ON, false);
	}
	
	public int getTracePort() {
		// -1 means no override is set; otherwise the install property is read, with 1515 as the
		// default port.
		if (pPortTrace != -1)
			return pPortTrace;
		else
			return pInstallParams.getIntProperty(TRACE_PORT, 1515);
	}

	public boolean hasTraceCli() {
		return pTraceCli != null;
	}
	
	/** 
	 * <p>
	 * Set new parameters for the current traceclient
	 * </p> 
	 * 
	 * @param aHost IP address of the trace server
	 * @param aPort port of the trace server
	 */
	public void setNewHost(String aHost, int aPort) {
		pHostTrace = aHost;
		pPortTrace = aPort;
		try {
			// Closing and reopening the client applies the new host and port; failures are only
			// printed, and the tracer may be left as the null tracer.
			endService();
			initService();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void initService() throws Exception
	{
		log("initTracer : begin");
		try {
			boolean wTraceOn = getTraceOn();
			// Resetting to the null tracer first means a trace setting of off or a failure leaves
			// no stale client.
			pTraceCli = null;
			pTraceChanel = null;
			pTracer = CTracerNull.getInstance();
			if (wTraceOn) {
				pTraceCli = new CTraceCli(getTraceName(), wTraceOn, getTraceHost(), getTracePort());
				log("initTracer : new tracecli=[" + pTraceCli.toStringDescr() + "]");
				pTraceChanel = pTraceCli.newChanel(true, getTraceChanelName(), getTraceChanelLevel());
				pTracer = pTraceChanel;
				log("initTracer : new canal=[" + pTraceChanel.toString() + "]");
			}
		} catch (Throwable e) {
			log(e);
			// Any failure closes the channels that are open and returns to the null tracer.
			disposeTracer();
		}
		log("initTracer : end");
	}
	
	public boolean isMe(String aServiceId)  {
		return getId().equals(aServiceId);
	}
	
	
	/**
	 * <p>
	 * Create a new trace canal with the default level
	 * </p>
	 * 
	 * @param aName trace canal name
	 * @return a new trace canal
	 */
	public ITracer newTracer(String aName) {
		return newTracer(aName, getTraceChanelLevel());
	}
	
	/**
	 * <p>
	 * Create a new trace canal
	 * </p>
	 * 
	 * @param aCanalName canal name
	 * @param aLevel canal level
	 * @return a new trace chanal
	 */
	public ITracer newTracer(String aCanalName, int aLevel) {
		traceNewtracer(aCanalName, aLevel);
		// Without a trace client the shared null tracer is returned, so callers never get null.
		if (!hasTraceCli())
			return CTracerNull.getInstance();
		else
			return pTraceCli.newChanel(aCanalName, aLevel);
	}
	
	private void razTracli() {
		pTraceCli = null;
		pTraceChanel = null;
		pTracer = CTracerNull.getInstance();
	}
	
	
	/** 
	 * <p>
	 * Set the level of a trace canal
	 * </p>
	 * 
	 * @param aTracer the trace chanel
	 * @param aLevel the new level
	 * @return true if level is well set
	 */
	public boolean setTracerLevel(ITracer aTracer, int aLevel) {
		if (aTracer != null && aTracer instanceof CTraceCliChanel && hasTraceCli()) {
			((CTraceCliChanel)aTracer).setLevel(aLevel);
			return true;
		}
		return false;
	}
	
	private void traceNewtracer(String aCanalName, int aLevel) {
		// The buffer taken from the tracer is handed back after tracing, so it must not be used
		// after push.
		CTraceBuffer wTB = pTracer.popTraceBuffer();
		wTB.appendMethodName("newTracer");
		wTB.appendDescr(LIB_NAME, aCanalName);
		wTB.appendDescr(LIB_LEVEL, aLevel);
		pTracer.trace(this, 1, wTB);
		pTracer.pushTraceBuffer(wTB);
	}
}
