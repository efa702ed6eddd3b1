/*
 * Runs queued reflective handler calls on one worker thread and collects what they return. Callers
 * queue requests with addRequest, and launch then starts the thread; run repeatedly takes a
 * snapshot of the queue and executes it, ending once the queue is found empty. Each request is
 * matched to a public method whose @HandlerThread name equals the request's method name. Every
 * non-null return value or caught failure is appended to the result list, which callers read
 * through getResult after join.
 */
package com.zenvonor.x3.shared.bundles;

import com.ixvodex.testers.util.CLockerBase;
import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CException;
import com.ixvodex.x3.comm.util.CCommException;
import com.zenvonor.x3.shared.bundles.annotation.HandlerThread;
import com.zenvonor.x3.shared.bundles.annotation.X3Context;
import com.zenvonor.x3.shared.bundles.context.IMainContext;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class CHandlerThread implements Runnable
{

    protected boolean       pStop        = true;
    /**
     * These three record the outcome and the start time of the last waitNextExecution call.
     */
    protected boolean       wIntrerupted = false;
    protected boolean       wWakeUped    = false;
    protected long          wStartWait;
    protected CLockerBase   pLock;

    Thread                  pThread;

    public boolean hasRequest()
    {
        return pRequests.size() != 0;
    }


    /**
     * Returns at once if the thread was never started.
     */
    public void join() throws Exception
    {
        pThread.join();
    }

    ITracer                             pTracer = null;
    private List<Object>                pResult = null;

    List<IHandlerThreadRequest>          pRequests = null;

    /**
     * getX3Context.
     *
     * @return IMainContext interface.
     */
    @X3Context
    public IMainContext getX3Context()
    {
        return null;
    }

    /**
     * Init Members.
     */
    public CHandlerThread()
    {
        pRequests = new ArrayList<>();
        pResult = new ArrayList<>();
        // The thread is created here but is only started by launch.
        pThread = new Thread(this);
        pTracer = getX3Context().getTracer();
        pLock = new CLockerBase(pTracer);
    }


    public synchronized void addRequest(IHandlerThreadRequest aRequest)
    {
        pRequests.add(aRequest);
    }

    public void execute(IHandlerThreadRequest aRequest) throws Exception

    {

        Object          wAdapter      = aRequest.getHandlerObject();
        String          aMethod       = aRequest.getMethod();
        Object[]        wListOfParams = aRequest.getParameter();
        // getMethods lists public methods, inherited ones included, in no fixed order, so if two
        // methods carry the same handler name, which one runs is not fixed.
        Method[]        wMethods      = wAdapter.getClass().getMethods();

        Method          wInvoke       = null;


        for (int i = 0; wMethods != null && i < wMethods.length && wInvoke == null; i++)
        {
            Method witem = wMethods[i];

            final HandlerThread wAnn = witem.getAnnotation(HandlerThread.class);
            if (wAnn != null)
            {

                if (wAnn.name().equals(aMethod))
                {
                    wInvoke = witem;
                }
            }
        }

        // The method runs when it declares no parameters, or when it declares parameters and the
        // request carries at least one; otherwise the request is skipped and nothing is added to the result.
        if (wInvoke !=null && (wInvoke.getParameterTypes().length == 0 || (wListOfParams != null && wListOfParams.length != 0)))
        {

            try
            {
                Object wResponse = aRequest.invokeMethod(wInvoke);
                // Null return values are not recorded, so the result list can hold fewer entries
                // than there were requests.
                if (wResponse != null)
                {
                    pResult.add(wResponse);
                }
            }
            catch (Exception e)
            {
                // For an InvocationTargetException, the cause is the exception the handler itself
                // threw.
                pResult.add(e.getCause());

            }



        }

    }




    public void launch()
    {
        try
        {
            startPoolThread();
        }
        catch (Exception e)
        {

            // launch prints the failure instead of passing it on.
            e.printStackTrace();
        }
    }


    protected void startPoolThread() throws CException
    {
        if (pTracer.traceLevelFilter(9))
        {
            CTraceBuffer wTB = pTracer.popTraceBuffer();
            wTB.appendMethodName("start thread");
            pTracer.trace(this, 9, wTB);
            pTracer.pushTraceBuffer(wTB);
        }
        try
        {

            // Priority 4 is one below Thread.NORM_PRIORITY.
            pThread.setPriority(4);
            pThread.start();

            pStop = false;
        }
        catch (IllegalThreadStateException e1)
        {
            // A thread can be started only once, so a second launch ends here and is reported as a
            // CCommException with code 53.
            throw new CCommException(53, "can't start");
        }

    }


    public List<Object> getResult()
    {
        return pResult;
    }


    private void doExecute()
    {
        boolean stop = false;
        List<IHandlerThreadRequest> wRequests = new ArrayList<>();
        synchronized (this)
        {
            // The queue is copied and cleared under the lock, so addRequest can keep queuing while
            // the copied requests run outside it.
            if (pRequests != null)
            {
                wRequests.addAll(pRequests);
                pRequests.clear();
            }
        }

        // Stops at the first request whose execution throws; later requests of this pass are dropped.
        for (int i = 0; i < wRequests.size() && !stop;i++)
        {
            try
            {
                execute(wRequests.get(i));
            }
            catch (Exception e)
            {

                e.printStackTrace();
                pResult.add(e.getCause());
                stop = true;
            }
        }

        // The list was emptied above, so isStop becomes true and run() exits unless new requests arrived.
    }




    protected synchronized boolean hasExecution()
    {
        return pRequests.size() !=0;


    }


    @Override
    public void run()
    {





        // There is only one pass unless requests are added while the thread runs.
        do {


            if (hasExecution())
                doExecute();


        } while (!isStop());

        getX3Context().getTracer().trace("thread finish");


    }


    public void braekWaiting()
    {
        pLock.breakWaiting();
    }


    /**
     * True when the queue is empty; the run loop ends on the first check that finds it so.
     */
    protected synchronized boolean isStop()
    {
        return pRequests.size() == 0;
    }


    protected synchronized void setStop(boolean aStop)
    {

        pStop = aStop;

    }


    /**
     * Clears both flags, notes the start time and then waits on the lock. A normal return sets
     * wWakeUped, an InterruptedException sets wIntrerupted, and any other failure is printed with
     * both flags left false.
     */
    protected void waitNextExecution()
    {
        wIntrerupted = false;
        wWakeUped    = false;
        wStartWait   = System.currentTimeMillis();
        try
        {


            pLock.prepareWaiting();
            pLock.startWaiting();
            wWakeUped = true;
        }
        catch (InterruptedException e)
        {
            wIntrerupted = true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * getter for List<IHandlerThreadRequest> pRequests.
     *
     * @return List<IHandlerThreadRequest>.
     */
    public List<IHandlerThreadRequest> getRequests()
    {


        // Returns the live queue rather than a copy.
        return pRequests;
    }


    /**
     * setter for List<IHandlerThreadRequest> pRequests.
     *
     * @param aRequests The value for pRequests.
     */
    public void setRequests(List<IHandlerThreadRequest> aRequests)
    {
        // Replaces the queue that addRequest, hasExecution and doExecute work on.
        this.pRequests = aRequests;

    }

}
