package com.zenvonor.x3.shared.sdata.weaving.aspect;

import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;
import com.zenvonor.x3.shared.bundles.annotation.X3Context;
import com.zenvonor.x3.shared.sdata.interfaces.ISDataContext;
import com.zenvonor.x3.shared.sdata.syndication.CSyndicationBase;
import com.zenvonor.x3.shared.sdata.syndication.schema.ISchema;

import java.io.StringWriter;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Aspect;

/**
 * The Syndication Aspect for tracing XML.
 * 
 */
@Aspect
public class CTracerSyndicationAspect
{
	/**
	 * Shared by every caller and overwritten on each dump, so a later call reuses the last tracer
	 * found when no context is available.
	 */
	static ITracer sTracer;

	/**
	 * After method writeToStream
	 */
	@SuppressWarnings ("resource")
	@After ("call(public void CSDataPayload+.writeToStream(Writer)) && !within(com.zenvonor.x3.shared.weaving.*)")
	public void traceAfterWriteToStream (JoinPoint thisJoinPoint)
	{
        // Any exception while dumping is printed and swallowed, so tracing never breaks the
        // writeToStream call it follows.
        try
        {
	        // Skip schema targets; only string writers can be dumped
			if (!(thisJoinPoint.getTarget () instanceof ISchema)
				&& (thisJoinPoint.getArgs () [ 0 ] instanceof StringWriter))
			{
				StringWriter aOut = (StringWriter) thisJoinPoint.getArgs () [ 0 ];
		        // Only calls made from a syndication object are traced
		        if (thisJoinPoint.getThis () instanceof CSyndicationBase)
		        {
		            // The whole buffer is dumped, including anything written before this call, not
		            // only the output of this writeToStream.
		            dumpWriter (sTracer, aOut.getBuffer ().toString (), (CSyndicationBase)thisJoinPoint.getThis ());
		        }
			}
        }
		catch (Exception e)
		{
			e.printStackTrace ();
		}
	}

	@X3Context
	public ISDataContext getSDataContext ()
	{
		return null;
	}

	/**
	 * (Dump contents) output to the tracer.
	 * <p>
	 * Uses the tracer of the SData context when one is set, otherwise the last
	 * known tracer or a null tracer.
	 * 
	 * @param aTracer
	 * @param aDump
	 * @param aThis
	 */
	private void dumpWriter (ITracer aTracer, String aDump, CSyndicationBase aThis)
	{
        // The tracer argument is ignored; the static field is refreshed from the context here
        // instead.
        if (getSDataContext() != null)
        {
        	sTracer = getSDataContext().getTracer();
        }
        if (sTracer == null)
        {
        	// The null tracer is stored in the static field, so it stays in use until a context
        	// supplies a real tracer.
        	sTracer = CTracerNull.getInstance();
        }
		sTracer.trace (aThis, traceBufferOn ("Dump XML \n" + aDump));
	}

	/**
	 * This method is used to trace the message passed in the log with the
	 * CTracerSyndicationAspect header.
	 * 
	 * @param message The message to be traced.
	 * @return the message wrapped in the header.
	 */
	static public String traceBufferOn (String message)
	{
		StringBuilder queryIn = new StringBuilder();
		queryIn.append("SData - Syndication -[");
		queryIn.append(message);
		queryIn.append("]");
		return queryIn.toString();
	}

	public static CTracerSyndicationAspect aspectOf ()
	{
		if (perSingletonInstance == null)
			throw new NoAspectBoundException("com_zenvonor_x3_shared_sdata_weaving_aspect_CTracerSyndicationAspect", initFailureCause);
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
		perSingletonInstance = new CTracerSyndicationAspect();
	}

	/**
	 * Any creation failure is kept rather than rethrown, so aspectOf can report it as the cause of
	 * NoAspectBoundException.
	 */
	static
	{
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
	public static CTracerSyndicationAspect perSingletonInstance;
}
