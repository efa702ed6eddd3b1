/*
 * Abstract base that takes the CRuntimeContext at construction and reaches the console and trace
 * services through it. The log methods go to logFrom. When a console service is registered,
 * logFrom sends the text there and also records it on the default tracer if a trace service is
 * present; otherwise it prints with CLogUtil. Subclasses supply addDescrInSB and addDescrInTB, and
 * toStringDescr builds the StringBuilder form with the capacity from getLengthOfDescr. The service
 * setters and razers act on the context object, not on this instance.
 */
package com.zenvonor.x3.shared.bundles;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITraceDescriber;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CException;
import com.ixvodex.util.CGenericMapEntryComparator;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.IDescriber;
import com.ixvodex.util.IXLogBase;
import com.zenvonor.x3.shared.bundles.services.IServiceConsole;
import com.zenvonor.x3.shared.bundles.services.IServiceTrace;

import java.util.Iterator;
import java.util.Map;
import java.util.Observable;
import java.util.TreeSet;

/**
 * Description of class CObjectBase :<br>
 * <p>
 *
 */
public abstract class CObjectBase extends Observable implements IDescriber,ITraceDescriber
  {
  public static final String EMPTY= "";
  public static final String NULL = "null";

  //
  static final String LIB_METHOD_TL = "traceLog";
  static final String SUFFIX_BEGIN  = " : begin";
  static final String SUFFIX_END    = " : end";

  // members
  private CRuntimeContext pRuntimeContext;

  // -- Construction

  /**
   *
   */
  protected CObjectBase()
    {super();

    // The context is read only once here, so later changes to what
    // CRuntimeContext.getRuntimeContext returns do not reach this instance.
    pRuntimeContext= CRuntimeContext.getRuntimeContext();
    }

  // -- Accessors

  /**
   * Get runtimeContext
   *
   * @return runtimeContext
   */
  public CRuntimeContext getRuntimeContext()
    {
    return pRuntimeContext;
    }

  public IServiceConsole getServiceConsole()
    {
    return getRuntimeContext().getServiceConsole();
    }

  public IServiceTrace getServiceTrace()
    {
    return getRuntimeContext().getServiceTrace();
    }

  /**
   * return internal tracer or NullTracer (if no ServiceTrace registered)<br>
   * Must be affected to a temp variable (for multithreading rules : one tracer per execution thread)<br>
   * Example : ITracer wTracer= getTracer();
   *
   * @return
   */
  public ITracer getTracer()
    {
    // Falls back to the null tracer so callers can trace without first checking for a trace
    // service.
    if(hasServiceTrace()) return getServiceTrace().getDefaultTracer();

    return CTracerNull.getInstance();
    }

  public boolean hasServiceConsole()
    {
    return getRuntimeContext().hasServiceConsole();
    }

  public boolean hasServiceTrace()
    {
    return getRuntimeContext().hasServiceTrace();
    }

  // -- log (call log of ServiceConsole)

  protected void log(String aText)
    {
    logFrom(this,aText);
    }

  protected void log(String aFormat,Object... aArgs)
    {
    // The text is formatted with String.format before logging, so an invalid format or mismatched
    // arguments throw instead of logging.
    log(String.format(aFormat,aArgs));
    }

  protected void log(Throwable aThrowable)
    {
    logFrom(this,CException.eInString(aThrowable));
    }

  /**
   * wrap to ServiceConsole, fall back on CLogUtil.logline if none.
   *
   * @param aFrom
   * @param aText
   */
  public void logFrom(Object aFrom, String aText)
    {
    if(hasServiceConsole())
      {
      getServiceConsole().logFrom(aFrom,aText);
      // Tracing happens only on the console path; without a console service, text goes to CLogUtil
      // and is not traced even when a trace service exists.
      traceLog(aFrom, aText);
      }

    else CLogUtil.logline(aFrom, aText);
    }

  // -- counter

  protected void logStepBegin(String aStep)
    {
    log(aStep+SUFFIX_BEGIN);
    }

  protected void logStepEnd(String aStep)
    {
    log(aStep+SUFFIX_END);
    }

  // -- properties
  protected void logSystemProperties()
    {
    logSystemProperties(null);
    }

  protected void logSystemProperties(String aPartOfKey)
    {
    // The sort order comes from CGenericMapEntryComparator, and the TreeSet keeps only one entry
    // among any that compare equal.
    TreeSet<Map.Entry<Object,Object>> wTreeSet= new TreeSet<>(new CGenericMapEntryComparator());
    wTreeSet.addAll(System.getProperties().entrySet());

    Iterator<Map.Entry<Object,Object>> wEntries= wTreeSet.iterator();

    int wI=0;
    while(wEntries.hasNext())
      {
      Map.Entry<Object,Object> wEntry = wEntries.next();
      String wKey                 = (String)wEntry.getKey();
      // A null filter lists every property; otherwise only keys containing the fragment are
      // listed, and wI counts only those, so the numbering runs 1, 2, 3 without gaps.
      if(aPartOfKey!=null && !wKey.contains(aPartOfKey))continue;
      wI++;
      log(" - (%d) %s=[%s]",wI,wKey,(String)wEntry.getValue());
      }
    }

  protected void logSystemProperty(String aSystemProperyId)
    {
    log(CStringFacilities.toStringDescr(aSystemProperyId,System.getProperty(aSystemProperyId)));
    }

  // -- Setters / Razers

  protected void razServiceConsole()
    {
    setServiceConsole(null);
    }

  protected void razServiceTrace()
    {
    setServiceTrace(null);
    }

  protected void setServiceConsole(IServiceConsole aServiceConsole)
    {
    getRuntimeContext().setServiceConsole(aServiceConsole);
    }

  protected void setServiceTrace(IServiceTrace aServiceTrace)
    {
    getRuntimeContext().setServiceTrace(aServiceTrace);
    }

  // --

  private void traceLog(Object aFrom, String aText)
    {
    if(hasServiceTrace())
      {
      ITracer wTracer= getServiceTrace().getDefaultTracer();
      // The buffer is taken from the tracer, filled and traced, then handed back once trace
      // returns.
      CTraceBuffer wTB= wTracer.popTraceBuffer();

      wTB.appendMethodName(LIB_METHOD_TL);
      // A space goes between the method name and the text unless the text is null, empty or
      // already starts with a space.
      if (aText != null && aText.length() > 0 && aText.charAt(0) != ' ')
        {
        wTB.append(' ');
        }
      wTB.append(aText);

      wTracer.trace(aFrom, 1, wTB);
      wTracer.pushTraceBuffer(wTB);
      }
    }

  // -- for IStringDescriber (descr)

  public abstract StringBuilder addDescrInSB(StringBuilder aSB);

  public StringBuilder addOneDescrInSB(StringBuilder aSB, String aFormat, Object... aArgs)
    {
    return aSB.append(String.format(aFormat,aArgs));
    }

  // -- for ITraceDescriber (descr)

  public abstract CTraceBuffer addDescrInTB(CTraceBuffer aTB);

  public CTraceBuffer addOneDescrInTB(CTraceBuffer aTB,String aFormat, Object... aArgs)
    {
    return aTB.append(String.format(aFormat,aArgs));
    }

  // -- for IDescriber (descr)

  /**
   * return length to allocate (for performance) to String Builder use to build the String of the describer.
   *
   * @return length
   */
  public int getLengthOfDescr()
    {
    // Default capacity for the builder in toStringDescr; subclasses with longer descriptions can
    // override it.
    return 256;
    }

  /**
   * Create a string description of the current record.
   *
   * @return
   */
  @Override
  public String toStringDescr()
    {
    return addDescrInSB(new StringBuilder(getLengthOfDescr())).toString();
    }

  // -- Anonym classes

  public IXLogBase getXLogBase()
    {
    // Each call creates a new CXLogBase wrapping this object.
    return new CXLogBase(this);
    }

  }
