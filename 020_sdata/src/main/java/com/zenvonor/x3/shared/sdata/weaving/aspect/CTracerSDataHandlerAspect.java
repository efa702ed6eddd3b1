/*
 * After any public execute(IRequest) on a CSDataAbstractHandler subtype finishes, normally or by
 * exception, traceAfterExecute builds a one-line summary of the request and passes it to
 * traceBufferOn for the header. The tracer comes from the context returned by getSDataContext,
 * with CTracerNull used when the context or its tracer is null. The static initializer builds the
 * single aspect instance, which aspectOf and hasAspect report.
 */
package com.zenvonor.x3.shared.sdata.weaving.aspect;

import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;
import com.zenvonor.x3.shared.bundles.annotation.X3Context;
import com.zenvonor.x3.shared.sdata.interfaces.ISDataContext;
import com.zenvonor.x3.shared.sdata.interfaces.request.IRequest;
import com.zenvonor.x3.shared.sdata.util.CSDataAbstractHandler;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Aspect;

/**
 * The SData engine Aspect
 * 
 */
@Aspect
public class CTracerSDataHandlerAspect
{

	@X3Context
	public ISDataContext getSDataContext ()
	{
		return null;
	}

	/**
	 * The within clause leaves out execute methods declared in types of the weaving package.
	 */
	@After ("execution(public * CSDataAbstractHandler+.execute(IRequest)) && !within(com.zenvonor.x3.shared.sdata.weaving.*)")
	public void traceAfterExecute (JoinPoint thisJoinPoint)
	{
		// A null first argument fails instanceof, so nothing is traced for it.
		if (thisJoinPoint.getArgs() [ 0 ] instanceof IRequest)
		{
			IRequest wRequest = (IRequest) thisJoinPoint.getArgs() [ 0 ];
			ITracer wTracer = null;
			if (getSDataContext() != null)
			{
				wTracer = getSDataContext().getTracer();
			}
			if (wTracer == null)
			{
				wTracer = CTracerNull.getInstance();
			}
			CSDataAbstractHandler wObject = (CSDataAbstractHandler) thisJoinPoint.getThis();
			StringBuilder wbuilder = new StringBuilder();
			// Adapter, resource kind and tracking id appear only when non-null, while the HTTP
			// method is always dereferenced.
			if (wRequest.getAdapter() != null)
			{
				wbuilder.append(" Adapters Kind=[" + wRequest.getAdapter().getClass().getSimpleName() + "]");
			}
			wbuilder.append(" (Request HTTP=[" + wRequest.getHttpMethod().toString() + "]");
			wbuilder.append(" Request Kind=[" + wRequest.getKind() + "]");
			if (wRequest.getResourceKind() != null)
			{
				wbuilder.append(" Resource Kind =[" + wRequest.getResourceKind() + "]");
			}
			if (wRequest.getSDataRequest().getSyncSourceId() != null)
			{
				wbuilder.append(" Tracking Id =[" + wRequest.getSDataRequest().getSyncSourceId() + "]");
			}
			wbuilder.append(" URI=[" + wRequest.getBaseUri() + "]");

			wTracer.trace(wObject, traceBufferOn(wbuilder.toString()));
		}
	}

	/**
	 * This method is used to trace the message passed in the log with the
	 * CTracerSDataHandlerAspect header.
	 * 
	 * @param message The message to be traced.
	 * @return the message wrapped in the header.
	 */
	static public String traceBufferOn (String message)
	{
		// For message "x" the result is "SData - Handler Request -[x]".
		StringBuilder queryIn = new StringBuilder();
		queryIn.append("SData - Handler Request -[");
		queryIn.append(message);
		queryIn.append("]");
		return queryIn.toString();
	}

	public static CTracerSDataHandlerAspect aspectOf ()
	{
		// A null instance means construction failed in the static block, and initFailureCause is
		// passed on as the cause.
		if (perSingletonInstance == null)
			throw new NoAspectBoundException("com_zenvonor_x3_shared_sdata_weaving_aspect_CTracerSDataHandlerAspect", initFailureCause);
		else
			return perSingletonInstance;
	}

	public static boolean hasAspect ()
	{
		if (perSingletonInstance != null)
			return true;
		else
			return false;
	}

	private static void postClinit ()
	{
		perSingletonInstance = new CTracerSDataHandlerAspect();
	}

	static
	{
		// Catching Throwable lets class loading finish, so the failure only surfaces later through
		// aspectOf.
		try
		{
			postClinit();
		}
		catch (Throwable t)
		{
			initFailureCause = t;
		}
	}

	private static Throwable initFailureCause;
	public static CTracerSDataHandlerAspect perSingletonInstance;
}
