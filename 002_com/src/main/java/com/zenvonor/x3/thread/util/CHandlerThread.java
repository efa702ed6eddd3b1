/*
 * Runs a queue of requests on its own thread, each naming a public method marked with
 * @HandlerThread on a target object. The method is looked up by annotation name and invoked
 * through the request. Its non-null results, or the causes of its failures, are collected in a
 * shared result list. Requests must be queued before launch, because the run loop ends as soon as
 * the queue is empty. After launch, join waits for the thread to finish.
 */
package com.zenvonor.x3.thread.util;

import com.ixvodex.testers.util.CLockerBase;
import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.CTracerNull;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CException;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class CHandlerThread implements Runnable
{

  protected CLockerBase							pLock;

  /**
   * Filled by addRequest before launch, and cleared by doExecute after each pass.
   */
  List<IHandlerThreadRequest>	pRequests	= null;
  /**
   * Collects return values and exception causes in execution order. Callers read it through
   * getResult.
   */
  private List<Object>			pResult		= null;

  protected boolean				pStop		= true;
  Thread						pThread;

  ITracer						pTracer		= null;

  protected boolean				wIntrerupted	= false;
  protected long				wStartWait;
  protected boolean				wWakeUped		= false;

  public CHandlerThread()
  {
    this.pRequests = new ArrayList<IHandlerThreadRequest>();
    this.pResult = new ArrayList<Object>();

    // The thread is created here but started only by startPoolThread, so it can be started only
    // once.
    this.pThread = new Thread(CHandlerThread.this);
    this.pTracer = CTracerNull.getInstance();
    this.pLock = new CLockerBase(this.pTracer);
  }

  public void addRequest(IHandlerThreadRequest aRequest)
  {
    CHandlerThread.this.pRequests.add(aRequest);
  }

  public void braekWaiting()
  {
    this.pLock.breakWaiting();
  }

  private void doExecute()
  {

    // parcours de la liste des éléments à traiter
    boolean stop = (false);
    // An exception escaping execute stops the pass. Its cause is recorded, and the remaining
    // requests are discarded by the clear below.
    for (int i = 0; (this.pRequests != null) && (i < this.pRequests.size()) && (!stop); i++)
    {
      try
      {
        execute(this.pRequests.get(i));
      }
      catch (Exception e)
      {
        e.printStackTrace();
        this.pResult.add(e.getCause());
        stop = true;
      }
    }
    this.pRequests.clear();
  }

  /**
   * Execute la méthode annotée @HandlerThread correspondant à la requête
   * @param aRequest
   * @throws Exception
   */
  public void execute(IHandlerThreadRequest aRequest) throws Exception
  {
    Object wAdapter = aRequest.getHandlerObject();
    String aMethod = aRequest.getMethod();
    Object[] wListOfParams = aRequest.getParameter();
    // getMethods returns only public methods, including inherited ones. The first whose
    // @HandlerThread name equals the request's method name is used.
    Method[] wMethods = wAdapter.getClass().getMethods();
    Method wInvoke = null;
    for (int i = 0; (wMethods != null) && (i < wMethods.length) && (wInvoke == null); i++)
    {
      Method witem = wMethods[i];
      HandlerThread wAnn = witem.getAnnotation(HandlerThread.class);
      if ((wAnn != null) && (wAnn.name().equals(aMethod)))
      {
        wInvoke = witem;
      }
    }


    // A method is invoked when it has no parameters, or when it has some and the request supplies some.
    if ((wInvoke != null) && (wInvoke.getParameterTypes().length == 0 || (wListOfParams != null && wListOfParams.length != 0)))
    {
      try
      {
        Object wResponse = aRequest.invokeMethod(wInvoke);
        if (wResponse != null)
        {
          this.pResult.add(wResponse);
        }
      }
      catch (Exception e)
      {
        // For an exception thrown by the target method, Method.invoke wraps it in an
        // InvocationTargetException, so getCause yields the exception the method itself threw.
        this.pResult.add(e.getCause());
      }
    }
  }

  public List<Object> getResult()
  {
    return this.pResult;
  }

  /**
   * Méthode qui teste s'il y a des requêtes à exécuter
   */
  protected boolean hasExecution()
  {
    return (CHandlerThread.this.pRequests.size() != 0);
  }

  public boolean hasRequest()
  {
    return (this.pRequests.size() != 0);
  }

  /**
   * Méthode synchronized pour savoir s'il ne reste plus de requête
   */
  protected synchronized boolean isStop()
  {
    return (this.pRequests.size() == 0);
  }

  public void join() throws Exception
  {
    CHandlerThread.this.pThread.join();
  }

  public void launch()
  {
    try
    {
      CHandlerThread.this.startPoolThread();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  // thread runnable && thread pool

  @Override
  public void run()
  {
    // Loops while requests remain. Because doExecute clears the list, one pass normally runs
    // everything queued before the thread ends.
    do
    {
      if (CHandlerThread.this.hasExecution())
      {
        this.doExecute();
      }
    }
    while ((this.isStop() != (true)));
    this.pTracer.trace("thread finish");
  }

  protected synchronized void setStop(boolean aStop)
  {
    this.pStop = aStop;
  }

  /**
   * Démarre le thread
   */
  protected void startPoolThread() throws CException
  {
    if (this.pTracer.traceLevelFilter(9))
    {
      CTraceBuffer wTB = this.pTracer.popTraceBuffer();
      wTB.appendMethodName("start thread");
      this.pTracer.trace(this, 9, wTB);
      this.pTracer.pushTraceBuffer(wTB);
    }

    try
    {
      // Priority 4 is below the normal thread priority of 5.
      CHandlerThread.this.pThread.setPriority(4);
      CHandlerThread.this.pThread.start();
      this.pStop = false; //start thread ok
    }
    catch (IllegalThreadStateException e1)
    {
      // Starting a thread a second time throws IllegalThreadStateException, which is reported here
      // as error code -2.
      throw new CException(-2, "can't start");
    }
  }

  /**
   * Records when waiting began, then blocks on the lock until breakWaiting releases it. wWakeUped
   * is set after a normal wake, and wIntrerupted if the wait was interrupted.
   */
  protected void waitNextExecution()
  {
    this.wIntrerupted = false;
    this.wWakeUped = false;
    this.wStartWait = System.currentTimeMillis();
    try
    {
      this.pLock.prepareWaiting();
      this.pLock.startWaiting();
      this.wWakeUped = true;
    }
    catch (InterruptedException e)
    {
      this.wIntrerupted = true;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
