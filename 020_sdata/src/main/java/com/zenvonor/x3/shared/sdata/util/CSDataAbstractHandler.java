/*
 * Base for SData request handlers. execute picks a treatment by HTTP method and stores its result
 * as the reply content. Each of the four treatments answers with the context's default error
 * message until a subclass overrides it, so a method the subclass does not handle still gets a
 * diagnosis reply. Context services such as configuration and error messages come from
 * getX3Context.
 */
package com.zenvonor.x3.shared.sdata.util;

import com.ixvodex.tracecli.ITracer;
import com.zenvonor.x3.shared.bundles.EHttpMethod;
import com.zenvonor.x3.shared.bundles.annotation.X3Context;
import com.zenvonor.x3.shared.bundles.services.IServiceConfig;
import com.zenvonor.x3.shared.sdata.interfaces.IContent;
import com.zenvonor.x3.shared.sdata.interfaces.IPage;
import com.zenvonor.x3.shared.sdata.interfaces.ISDataContext;
import com.zenvonor.x3.shared.sdata.interfaces.ISDataHandler;
import com.zenvonor.x3.shared.sdata.interfaces.request.IRequest;
import com.zenvonor.x3.shared.sdata.interfaces.request.IResourcesRequest;

import java.util.TimeZone;

public abstract class CSDataAbstractHandler implements ISDataHandler
{
	/**
	 * Configuration key whose value is passed to TimeZone.getTimeZone. Per the standard library,
	 * an unrecognised ID there gives GMT.
	 */
	private static final String DEFAULTTIMEZONE = "runtime.bundle_sdata.default.timezone";
	
	private ITracer wTracer;

	public CSDataAbstractHandler()
	{
		// The tracer is fetched once, at construction. setTracer can replace it later.
		this.wTracer = getX3Context().getTracer();
	}

	@X3Context
	public ISDataContext getX3Context()
	{
		return null;
	}

	protected TimeZone getDefaultTimeZone()
	{
		IServiceConfig wConfig = getX3Context().getServiceConfig();
		String timeZoneS = wConfig.getProperty(DEFAULTTIMEZONE);
		return TimeZone.getTimeZone(timeZoneS);
	}
	
	protected IContent getErrorMessage(Throwable aThrowable)
	{
		return getX3Context().getErrorMessage(aThrowable);
	}
	
	protected IContent getDefaultErrorMessage()
	{
		return getX3Context().getDefaultErrorMessage();
	}
	
	protected abstract IPage getNewPage(IResourcesRequest request);
	
	@Override
	public IContent doDeleteTreatement(IRequest aRequest) throws Exception
	{
		return getDefaultErrorMessage();
	}

	@Override
	public IContent doGetTreatement(IRequest aRequest) throws Exception
	{
		return getDefaultErrorMessage();
	}

	@Override
	public IContent doPostTreatement(IRequest aRequest) throws Exception
	{
		return getDefaultErrorMessage();
	}

	@Override
	public IContent doPutTreatement(IRequest aRequest) throws Exception
	{
		return getDefaultErrorMessage();
	}

	@Override
	public void execute(IRequest aRequest) throws Exception
	{
		EHttpMethod wHttpM = aRequest.getHttpMethod();

		IContent wResult = null;

		if (wHttpM == EHttpMethod.GET)
		{
			wResult = doGetTreatement(aRequest);

		}
		else if (wHttpM == EHttpMethod.PUT)
		{
			wResult = doPutTreatement(aRequest);
		}
		else if (wHttpM == EHttpMethod.POST)
		{
			wResult = doPostTreatement(aRequest);
		}
		else if (wHttpM == EHttpMethod.DELETE)
		{
			wResult = doDeleteTreatement(aRequest);
		}
		
		// Any HTTP method other than the four above leaves wResult null, and that null is still
		// set as the reply content.
		aRequest.getReply().setContent(wResult);
	}

	public ITracer getTracer()
	{
		return this.wTracer;
	}

	public void setTracer(ITracer pTracer)
	{
		this.wTracer = pTracer;
	}
}
