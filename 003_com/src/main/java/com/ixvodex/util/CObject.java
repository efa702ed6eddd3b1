package com.ixvodex.util;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.CTraceTimer;
import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;

import java.text.DecimalFormat;

/**
 * 
 * CObject is the base of all object and their fathers It implements some method usable for all.
 * 
 */
public class CObject implements IDescriber, ITraceDescriber, IIdentifiable
{
	private static final String DURATION_FORMAT = "####.##";

	public static final String EMPTY = "";
	public static final String LABEL_ID = "Id";

	public static final String LIB_DURATION = "duration";

	/**
	 * DecimalFormat is not thread-safe, and this shared instance is used by every CObject.
	 */
	private static DecimalFormat sDurationFormatter = new DecimalFormat(DURATION_FORMAT);

	/**
	 * NULLFATHER stands in when there is no father, so getFather() never returns null for objects
	 * built through the private constructor.
	 */
	private static final CObject NULLFATHER = new CObject();

	protected static final String NOFATHER = "NOFATHER";

	protected static String buildObjectId(Class<?> aClass)
	{
		return buildObjectId(null, aClass);
	}

	/**
	 * Builds "id_Simple_hash", for example "a_Foo_12345"; with a null id only the simple class
	 * name is used.
	 */
	protected static String buildObjectId(String aId, Class<?> aClass)
	{
		StringBuilder wSB = new StringBuilder(32);

		if (aId != null)
			wSB.append(aId).append('_');

		wSB.append(aClass.getSimpleName());

		if (aId != null)
			wSB.append('_').append(new Object().hashCode());

		return wSB.toString();
	}

	/**
	 * Takes the id and the tracer of the father <br>
	 * <br>
	 * 
	 * @param aFather
	 *            father containing the tracer.
	 */
	public CObject(CObject aFather)
	{
		// A null father throws here; only the tracer and id constructors accept having no father.
		this(aFather, aFather.getId());
	}

	/**
	 * Takes the tracer of the father <br>
	 * <br>
	 * 
	 * @param aFather
	 *            father containing the tracer.
	 * @param aId
	 *            identifiant of this object
	 */
	public CObject(CObject aFather, String aId)
	{
		this(aFather, aFather.getTracer(), aId);
	}

	/**
	 * tracer adopt the trace of the shared Tracer (Singlton)
	 * 
	 * @param aId
	 */
	public CObject(String aId)
	{
		this(null, CTracerNull.getInstance(), aId);
	}

	/**
	 * No father, it is replaced by an other object <br>
	 * <br>
	 * 
	 * @param aTracer
	 *            tracer of this object
	 * @param aId
	 *            identifiant of this object
	 */
	public CObject(ITracer aTracer, String aId)
	{
		this(null, aTracer, aId);
	}

	/**
	 * Used only for NULLFATHER: its father is null, and its timer is not started.
	 */
	protected CObject()
	{
		setTracer(CTracerNull.getInstance());
		pId = EMPTY;
	}

	/**
	 * CObject constructor. If father doesn't exist, replace it by an other object.
	 * 
	 * @param aFather
	 *            CObject
	 */
	private CObject(CObject aFather, ITracer aTracer, String aId)
	{
		// The timer starts at the very beginning, so traceEndConstructor measures the time of the
		// whole construction.
		pTraceTimer.start();

		pFather = aFather != null ? aFather : NULLFATHER;

		setTracer(aTracer);

		pId = aId;
	}

	/**
	 * Add short info of the object in string builder.
	 * 
	 * @param aSB
	 *            : String builder for building the string.
	 */
	public StringBuilder addDescrInSB(StringBuilder aSB)
	{
		CStringFacilities.addInStringDescr(aSB, LABEL_ID, pId);

		return aSB;
	}

	public CTraceBuffer addDescrInTB(CTraceBuffer aTB)
	{
		aTB.appendDescr(LABEL_ID, pId);

		return aTB;
	}

	protected double getDuration()
	{
		// The timer is stopped on each call, so the duration is counted from construction up to
		// this call.
		pTraceTimer.stop();

		return pTraceTimer.getDuration();
	}

	/**
	 * getFather
	 * 
	 * @return CObject
	 */
	public CObject getFather()
	{
		return pFather;
	}
	
	public String getIdObservable()
	{
		return getId();
	}

	protected String getFormatedDuration()
	{
		return sDurationFormatter.format(getDuration());
	}

	public String getId()
	{
		return pId;
	}

	/**
	 * getLengthOfDescr.
	 * 
	 * @return int
	 */
	public int getLengthOfDescr()
	{
		// The 16 chars leave room for the label and separators around the id.
		return pId != null ? 16 + pId.length() : 16;
	}

	public ITracer getTracer()
	{
		return pTracer;
	}

	/**
	 * hasFather
	 * 
	 * @return boolean
	 */
	public boolean hasFather()
	{
		// Both checks are needed, because the NULLFATHER object itself has a null father.
		return pFather != null && pFather != NULLFATHER;
	}

	/** store the tracer for future using */
	protected void setTracer(ITracer aTracer)
	{
		pTracer = aTracer;
	}

	protected boolean hasTracer()
	{
		return getTracer() != null;
	}

	protected boolean hasTracerOpened()
	{
		return hasTracer() && getTracer().isTraceCallsOn();
	}

	/**
	 * Returns short info of the object as a string.
	 */
	public String toStringDescr()
	{
		return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
	}

	protected void trace(String aMethod)
	{
		trace(aMethod, null, null, null, null);
	}

	protected void trace(String aMethod, int aLevel)
	{
		trace(aMethod, null, null, null, null, aLevel);
	}

	protected void trace(String aMethod, String aId, String aValue)
	{
		trace(aMethod, aId, aValue, null, null);
	}

	protected void trace(String aMethod, String aId, String aValue, int aLevel)
	{
		trace(aMethod, aId, aValue, null, null, aLevel);
	}

	protected void trace(String aMethod, String aId, String aValue, String aId2, String aValue2)
	{
		trace(aMethod, aId, aValue, aId2, aValue2, 1);
	}

	protected void trace(String aMethod, String aId, String aValue, String aId2, String aValue2, int aLevel)
	{
		// pTracer must be non-null here; the constructor taking a tracer passes it through without
		// a null check.
		if (pTracer.traceLevelFilter(aLevel))
		{
			CTraceBuffer wTB = pTracer.popTraceBuffer();
			wTB.appendMethodName(aMethod);

			if (aId != null)
				wTB.appendDescr(aId, aValue);

			if (aId2 != null)
				wTB.appendDescr(aId2, aValue2);

			pTracer.trace(this, aLevel, wTB);
			pTracer.pushTraceBuffer(wTB);
		}
	}

	protected void traceEndConstructor()
	{
		// Level 9 matches the debug traces used elsewhere; subclasses call this at the end of
		// their constructors.
		trace("<init>", LIB_DURATION, getFormatedDuration(), 9);
	}

	protected CTraceTimer	pTraceTimer	= new CTraceTimer();

	/* Tracer assigned in this object */
	protected ITracer	pTracer;

	/* Id of current object */
	private String	pId;
	/* CObject, reference to his owner */
	private CObject	pFather	= null;
}
