/*
 * SData-specific communication context. It exposes the SData services held in its @AutoInstance
 * fields, turns throwables into CDiagnoses replies, reads the debug log level from service
 * configuration, and drains the tracer's buffers into one string. Resource manager lookup prefers
 * the SData-specific manager and falls back to the parent context's. No service field is assigned
 * in this class, so each getter returns whatever value its field holds at call time.
 */
package com.zenvonor.x3.shared.sdata.util;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.logging.IActivityLogger;
import com.zenvonor.x3.shared.bundles.CCommTracer;
import com.zenvonor.x3.shared.bundles.annotation.AutoInstance;
import com.zenvonor.x3.shared.bundles.context.CCommContext;
import com.zenvonor.x3.shared.bundles.services.IServiceResourceManager;
import com.zenvonor.x3.shared.sdata.exception.CXSDataException;
import com.zenvonor.x3.shared.sdata.interfaces.IContent;
import com.zenvonor.x3.shared.sdata.interfaces.IContractAdapter;
import com.zenvonor.x3.shared.sdata.interfaces.ISDataContext;
import com.zenvonor.x3.shared.sdata.interfaces.services.IServiceCommSData;
import com.zenvonor.x3.shared.sdata.interfaces.services.IServiceContractSData;
import com.zenvonor.x3.shared.sdata.interfaces.services.IServiceResourceManagerSData;
import com.zenvonor.x3.shared.sdata.interfaces.services.IServiceServerSData;
import com.zenvonor.x3.shared.sdata.interfaces.services.IServiceSynchroSData;
import com.zenvonor.x3.shared.sdata.syndication.defs.CDefs;
import com.zenvonor.x3.shared.sdata.syndication.defs.CDiagnosisDefs;
import com.zenvonor.x3.shared.sdata.syndication.diagnosis.CDiagnoses;
import com.zenvonor.x3.shared.sdata.syndication.diagnosis.CDiagnosis;

public class CSDataContext extends CCommContext implements ISDataContext
{
	/**
	 * Configuration key read by getLogLevel.
	 */
	private static String LOGLEVEL  = "runtime.bundle_sdata.debug.port";

	@AutoInstance
	public IServiceCommSData pCommSData;

	@AutoInstance
	public IServiceContractSData pContract;

	@AutoInstance
	public IServiceResourceManagerSData pRsrcManagerSData;

	@AutoInstance
	public IServiceServerSData pServer;
	
	 
	@AutoInstance
	public IServiceSynchroSData pSynchro;
	

	private ITracer pTracer;


	@Override
	public String getBufferTracer()
	{		
		String aEnd = null;
		
		CTraceBuffer wBuffer = null;
		
		// Stores a fresh wrapper from getTracer on each call. It then pops buffers until the
		// tracer returns null, appending each buffer's text in pop order.
		pTracer = getTracer();
		
		do {
			wBuffer = pTracer.popTraceBuffer();
			if (wBuffer != null) {
				aEnd += wBuffer.toString();
			}
		}
		while(wBuffer != null);
		
		return aEnd;
	}




	@Override
	public IServiceResourceManager getCommResourceManagerService()
	{
		// Always returns the parent's manager, bypassing the getResourceManagerService override
		// below even when an SData manager is present.
		return super.getResourceManagerService();
	}
	
	@Override
	public IServiceCommSData getCommSDataService()
	{	
		return pCommSData;
	}

	@Override
	public IServiceContractSData getContractService()
	{
		return pContract;
	}

	@Override
	public IContent getDefaultErrorMessage()
	{
		// Passing null takes the generic branch of getErrorMessage, so the reply is a single
		// server-error diagnosis.
		return getErrorMessage(null);
	}

	@Override
	public IContent getErrorMessage(Throwable aThrowable)
	{
		// A CXSDataException already carries its diagnoses, which are copied unchanged into a new
		// CDiagnoses. Any other throwable, or null, gets one ERROR-severity SERVERERROR diagnosis
		// with the internal-server-error status and the throwable as its stack trace.
		if(aThrowable != null && aThrowable instanceof CXSDataException)
		{
			CDiagnoses wEntry = new CDiagnoses();
			CXSDataException wExec = (CXSDataException) aThrowable;
			
			for(CDiagnosis wDiag : wExec.getListDiagnosis())
			{
				wEntry.addDiagnosis(wDiag);
			}

			return wEntry;
		}
		
		CDiagnoses wEntry = new CDiagnoses();
		
		CDiagnosis wDiag = new CDiagnosis();
		wDiag.setApplicationCode(CDiagnosisDefs.EApplicationCode.SERVERERROR.toString());
		wDiag.setMessage("Request Failed : ");
		wDiag.setCode(CDiagnosisDefs.ESDataErrorCode.ApplicationDiagnosis);
		wDiag.setSeverity(CDiagnosisDefs.ESeverity.ERROR.toString());
		wDiag.setStackTrace(aThrowable);
		wDiag.setStatusCode(CDefs.EHttpStatus.INTERSERVERROR.getStatus());
		
		// The diagnosis is wrapped in an exception and read back from that exception's list, so
		// the reply holds exactly the diagnoses the exception lists.
		CXSDataException wExec = new CXSDataException(wDiag);
		
		for(CDiagnosis wDiag2 : wExec.getListDiagnosis())
		{
			wEntry.addDiagnosis(wDiag2);
		}

		return wEntry;
	}

	@Override
	public String getLogLevel()
	{
		String level = this.getServiceConfig().getProperty(CSDataContext.LOGLEVEL);
		
		// A null or empty setting falls back to IActivityLogger.ALL.
		if(level == null || level.isEmpty())
		{		
			level =IActivityLogger.ALL;
		}
		return level;
	}

	@Override
	public IServiceResourceManager getResourceManagerService()
	{
		if (pRsrcManagerSData != null)
		{
			return pRsrcManagerSData;
		}
		else
		{
			return super.getResourceManagerService();
		}
	}

	@Override
	public IServiceServerSData getServerSDataService()
	{	
		return pServer;
	}

	@Override
	public IServiceSynchroSData getSynchroService()
	{	
		return pSynchro;
	}
	
	@Override
	public ITracer getTracer()
	{
		// Wraps the service's default tracer on every call; no wrapper is cached here.
		return CCommTracer.getCommTracer(this.getServiceTrace().getDefaultTracer());
	}
	
	@Override
	public void SDataLog(IContractAdapter aContract, String aMessage)
	{
	}
}
