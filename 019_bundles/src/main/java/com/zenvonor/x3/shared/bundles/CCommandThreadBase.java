/*
 * Runs a command on a thread of its own and hands its result back. A subclass's run() stores the
 * result with setResult, and execCmde starts the thread, blocks until it ends and returns that
 * value, or null if none was set.
 */
package com.zenvonor.x3.shared.bundles;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CResources;
import com.zenvonor.x3.shared.bundles.annotation.X3Context;
import com.zenvonor.x3.shared.bundles.context.ICommandContext;

public abstract class CCommandThreadBase extends Thread implements IToolThread
{
    private IReport pReport;
    private CResources pResources;
    private Object pResult = null;

    /**
     * Static, so every instance shares one tracer, and each new instance's constructor replaces
     * it.
     */
    protected static ITracer pTracer;

    protected CCommandThreadBase(CResources aResources)
    {
        pTracer = getX3Context().getTracer();
        pResources = aResources;
        pReport = new CReport(pTracer);
        pReport.open();
    }

    /**
     * A thread can be started only once, so a second call throws IllegalThreadStateException.
     */
    public Object execCmde() throws Exception
    {
        start();
        join();
        return pResult;
    }

    @Override
    public IReport getReport()
    {
        return pReport;
    }

    @Override
    public CResources getResources()
    {
        return pResources;
    }

    @Override
    public ITracer getTracer()
    {
        return pTracer;
    }

    protected void setResult(Object aResult)
    {
        pResult = aResult;
    }

    @X3Context
    public ICommandContext getX3Context()
    {
        return null;
    }
}
