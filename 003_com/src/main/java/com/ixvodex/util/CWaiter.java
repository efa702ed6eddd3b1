/*
 * Blocks a calling thread on this object's monitor for at most pTimeWaitMax milliseconds, while
 * breakWaitingReply from another thread stores a reply and then calls the superclass's
 * breakWaitingReply. waitReply uses canContinue to decide whether to wait at all, then loops over
 * execWaiting and turns the outcome into a normal return or a CFacilitiesException. execWaiting
 * measures elapsed time to tell a timeout from an early wake. The reply, the time limit and the
 * remembered exception are shared between the waiting thread and the thread that breaks the wait.
 */
package com.ixvodex.util;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.reply.CReply;

public class CWaiter extends CLocker
{

    static final String LABEL_BEGIN_WAITING    = "Begin Waiting";
    static final String LABEL_HASREPLY         = "hasReply"     ;
    static final String LABEL_REPLY_AVAILABLE  = "reply already available !" ;

    static final String LIB_AFTER             = " AFTER"                    ;

    static final String LIB_AFTER_NORMAL      = " Normal End Waiting"       ;
    static final String LIB_BEFORE            = " BEFORE"                   ;

    static final String LIB_DURATION                = "Duration"            ;

    static final String LIB_HAS_MEMORISED_EXCEPION = "has memorized exception"  ;

    static final String LIB_INTERRUPTED             = "Interrupted"         ;

    static final String LIB_METHOD_BREAKWAITING       = "breakWaiting"      ;
    static final String LIB_METHOD_EXEC_WAIT          = "execWaiting"        ;
    static final String LIB_METHOD_WAITREPLY        = "waitReply"           ;

    static final String LIB_NO_REPLY          = "no segment received from server."  ;

    static final String LIB_TIMEOUT          = "TimeOut"                    ;

// 3 minutes
    private final static  int TIME_MAX       = 180000                                 ;

//-----------------------------------------------------------------------------------------------
    private Throwable    pMemorizedException  = null         ;
    /**
     * The shorter constructors supply CReply(0). hasReply only tests for non-null, so it is true
     * from construction unless setReply(null) is called.
     */
    private CReply       pReply               = null         ;
    private long         pTimeWaitMax         = TIME_MAX     ;

//-----------------------------------------------------------------------------------------------
    public CWaiter(ITracer aTracer)
    {
        this(aTracer, NO_THREAD);
    }

//-----------------------------------------------------------------------------------------------
    public CWaiter(ITracer aTracer, Thread aThread)
    {
        this(aTracer, aThread, new CReply(0));
    }

//-----------------------------------------------------------------------------------------------
    public CWaiter(ITracer aTracer, Thread aThread, CReply  aReply)
    {
        super(aTracer, aThread);
        pReply   = aReply ;
    }

//-----------------------------------------------------------------------------------------------
    @Override
    public StringBuilder addDescrInSB(StringBuilder aSB)
    {
      // Adds the hasReply flag to the superclass description; addDescrInTB does the same for trace
      // buffers.
      super.addDescrInSB(aSB);
      CStringFacilities.addInStringDescr(aSB, LABEL_HASREPLY, hasReply()) ;
      return aSB;
    }

//-----------------------------------------------------------------------------------------------
    @Override
    public CTraceBuffer addDescrInTB(CTraceBuffer aTB)
    {
      super.addDescrInTB(aTB);
      aTB.appendDescr(LABEL_HASREPLY, hasReply());
      return aTB;
    }

//-----------------------------------------------------------------------------------------------
    protected void breakWaitingReply(boolean aStatus)
    {
        // true maps to CReply(1) and false to CReply(0).
        breakWaitingReply(new CReply(aStatus?1:0));
    }

//-----------------------------------------------------------------------------------------------
    protected synchronized void breakWaitingReply(CReply  aReply)
    {
        // The reply is stored before the superclass release, so a waiter that resumes finds it.
        // Both steps run under this object's lock, which execWaiting's wait gives up while
        // blocked.
        setReply(aReply);

        // Traced at level 5 only when the tracer reports parameters on; the buffer is popped
        // before use and pushed back after.
        if (pTracer.isTraceParametersOn())
        {
            final CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName(LIB_METHOD_BREAKWAITING);
            addDescrInTB(wTB);
            pTracer.trace(this, 5, wTB);
            pTracer.pushTraceBuffer(wTB);
        }

        super.breakWaitingReply();
    }

//-----------------------------------------------------------------------------------------------
    protected CFacilitiesException buildRequestException()
    {
      // Wraps the remembered throwable as UNEXPECTED_EXCEPTION under the waitReply method name.
      return new CFacilitiesException( CFacilitiesException.UNEXPECTED_EXCEPTION, LIB_METHOD_WAITREPLY, getMemorizedException() );
    }

//-----------------------------------------------------------------------------------------------
    private synchronized void execWaiting() throws CException
    {
      boolean wInterrupted = false;
      boolean wTimeOut     = false;

      // wait(ms) does not report whether it timed out, so the elapsed time around it is the only
      // evidence.
      long wStartTime = System.currentTimeMillis();
      long wDuration  = 0;
      long wPercent   = 0;
  	  try
  	  {
	      // The thread holds the monitor on entry because the method is synchronized, and releases
	      // it while waiting; an early or spurious wake also returns here.
	      wait(pTimeWaitMax);
      }
  	  catch (InterruptedException e)
  	  {
  		  wInterrupted = true;
      }

  	  wDuration = System.currentTimeMillis() - wStartTime;

      if(!wInterrupted)
      {
        // A wake with less than 3% of the limit left counts as a timeout. With the 180000 ms
        // limit, waking after 176000 ms leaves 4000 ms, 2%, which is a timeout; waking after
        // 170000 ms leaves 10000 ms, 5%, which is not. A wake at or past the limit gives a delta
        // below 1 and is a timeout directly.
        final long wDelta = pTimeWaitMax - wDuration;
        if (wDelta < 1)
          wTimeOut = true;
        else
        {
        	wPercent = wDelta * 100 / pTimeWaitMax;
	        wTimeOut = wPercent < 3;
        }
      }

      if (pTracer.isTraceParametersOn())
      {
        final CTraceBuffer wTB = pTracer.popTraceBuffer();
        wTB.appendMethodName(LIB_METHOD_EXEC_WAIT);
        wTB.append(LIB_AFTER);
        wTB.appendDescr(LIB_DURATION   , wDuration, pTimeWaitMax);
        wTB.appendDescr(LIB_TIMEOUT    , wTimeOut, wPercent)             ;
     	  wTB.appendDescr(LIB_INTERRUPTED, wInterrupted)           ;
    	  wTB.appendDescr(LABEL_HASREPLY, hasReply())              ;
        wTB.appendDescr(LIB_HAS_MEMORISED_EXCEPION, hasMemorizedException());
        pTracer.trace(this, 5, wTB);
        pTracer.pushTraceBuffer(wTB);
      }

      // Timeout and interrupt exclude each other, since the timeout test runs only when the wait
      // was not interrupted; each becomes a CFacilitiesException carrying the duration.
      if (wTimeOut)
      {
        final StringBuilder wSBt = new StringBuilder(32);
        CStringFacilities.addInStringDescr(wSBt, LIB_DURATION, wDuration, pTimeWaitMax);
        CStringFacilities.addInStringDescr(wSBt, LIB_TIMEOUT,  wTimeOut);
      	throw new CFacilitiesException(CFacilitiesException.TIMEOUT, wSBt.toString());
      }
      if (wInterrupted)
      {
          final StringBuilder wSBi = new StringBuilder(32);
          CStringFacilities.addInStringDescr(wSBi, LIB_DURATION, wDuration);
          throw new CFacilitiesException(CFacilitiesException.INTERRUPTED, wSBi.toString());
      }
	}

//-----------------------------------------------------------------------------------------------
    protected synchronized Throwable getMemorizedException()
    {
      return pMemorizedException;
    }

//-----------------------------------------------------------------------------------------------
    public long getTimeWaitMax()
    {
      return pTimeWaitMax;
    }

//-----------------------------------------------------------------------------------------------
    public CReply getReply()
    {
      return pReply;
    }

//-----------------------------------------------------------------------------------------------
    protected synchronized boolean hasMemorizedException()
    {
      return pMemorizedException != null;
    }

//-----------------------------------------------------------------------------------------------
    protected boolean hasReply()
    {
        return pReply != null;
    }

//-----------------------------------------------------------------------------------------------
    protected boolean hasReplyOK()
    {
        // True only with a non-null reply whose isOk holds.
        return hasReply() && pReply.isOk();
    }

// override this method to provide a way to kill the thread

//-----------------------------------------------------------------------------------------------
     @Override
   public void killThreadAfterWait()
     {
     }


//-----------------------------------------------------------------------------------------------
    public void setReply(CReply  aReply)
    {
        pReply = aReply;
    }

//-----------------------------------------------------------------------------------------------
    protected void setTimeWaitMax(long aTimeWaitMax)
    {
        // Milliseconds passed to wait, and also the base of execWaiting's 3% timeout margin.
        pTimeWaitMax = aTimeWaitMax;
    }

//---------------------------------------------------------------------------------
    public void waitReply() throws CException
    {
        boolean wMustWait = canContinue();  // canContinue(), not hasReply(), decides whether to wait
        if (pTracer.isTraceDebugOn())
        {
           final CTraceBuffer wTB = pTracer.popTraceBuffer();
           wTB.appendMethodName(LIB_METHOD_WAITREPLY);
           wTB.append(LIB_BEFORE);
           wTB.appendDescr(LABEL_BEGIN_WAITING, wMustWait);
           if (!hasReply()) wTB.append(LABEL_REPLY_AVAILABLE);
           pTracer.trace(this, 9, wTB);
           pTracer.pushTraceBuffer(wTB);
        }

        // After each wake, a remembered exception is thrown first. Then the wait ends if
        // canContinue() or hasReply() holds; otherwise NO_REPLY is thrown.
        while (wMustWait)
        {
            try
            {
                execWaiting();
                if (hasMemorizedException())
                  throw buildRequestException();

                if (canContinue() || hasReply())
                   wMustWait=false;
                else
                   throw new CFacilitiesException( CFacilitiesException.NO_REPLY, LIB_NO_REPLY);
            }
            catch (CException e)
            {
                // a time out is accepted when a reply is already there
                if ( e.getWhy() != CFacilitiesException.TIMEOUT )
                  throw e                              ;
                // Only TIMEOUT is absorbed here; interrupts, NO_REPLY and the wrapped remembered
                // exception pass straight to the caller. With a non-null reply, as the shorter
                // constructors supply, a timeout ends the wait normally.
                if (hasReply()) wMustWait= false  ;
                else            throw e                 ;
            }
        }

        if (pTracer.isTraceDebugOn())
        {
          final CTraceBuffer wTB = pTracer.popTraceBuffer();
          wTB.appendMethodName(LIB_METHOD_WAITREPLY);
          wTB.append(LIB_AFTER).append(LIB_AFTER_NORMAL);
          wTB.appendDescr("hasReply",hasReply());
          wTB.appendDescr("OK",pReply.isOk());
          pTracer.trace(this, 9, wTB);
          pTracer.pushTraceBuffer(wTB);
        }

    }

//-----------------------------------------------------------------------------------------------
}   // End CWaiter
