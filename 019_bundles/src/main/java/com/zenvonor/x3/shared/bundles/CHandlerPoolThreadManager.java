/*
 * Spreads reflective handler calls over a bounded set of worker threads. addRequest queues each
 * call on a new thread until the limit is reached and then cycles through the existing ones;
 * launchThreads starts them all and joinThreads waits for each. Queue every request before
 * launchThreads, because a worker stops once it finds its queue empty.
 */
package com.zenvonor.x3.shared.bundles;

import com.ixvodex.util.CXStringUtils;
import com.zenvonor.x3.shared.bundles.annotation.X3Context;
import com.zenvonor.x3.shared.bundles.context.ICommContext;

import java.util.ArrayList;
import java.util.List;

public class CHandlerPoolThreadManager
{
    CHandlerThreadRequest aHandlerRequest;

    private static final String        POURCENT_POOL_USED  = "runtime.bundle_sdata.request.pourcent.pool.used";


    private final List<CHandlerThread>  pListOfThread;
    /**
     * This limit is used when the pool reports zero entries.
     */
    private int                          nbMaxThread   = 10;
    int                                 currentThread;

    public CHandlerPoolThreadManager(String aSolution, String aPoolAlias)
    {

        pListOfThread = new ArrayList<>();
        // Max threads: a percentage of the pool entries, at least one
        int pourcent = CXStringUtils.strToInt(getX3Context().getServiceConfig().getProperty(POURCENT_POOL_USED), 20);
        int nbPoolEntries = getX3Context().getCommX3Service().getPoolNbEntries(aSolution, aPoolAlias);

        // For example, 12 entries at 20 percent give 240 / 100 = 2 threads, and 3 entries give 60
        // / 100 = 0, which is raised to 1.
        if (nbPoolEntries != 0)
        {
            nbMaxThread = (nbPoolEntries * pourcent) / 100;
            if (nbMaxThread == 0)
            {
                nbMaxThread = 1;
            }
        }


        currentThread = 0;

    }

    public void addRequest(Object aClazz, String aMethodName, Object... params)
    {

        aHandlerRequest = new CHandlerThreadRequest(aClazz, aMethodName, params);
        CHandlerThread wThread = null;
        if (pListOfThread.size() < nbMaxThread)
        {
            wThread = new CHandlerThread();
            pListOfThread.add(wThread);
        }
        else
        {
            // With a limit of 2, requests one and two create threads A and B, and requests three
            // and four then go to A and B in turn.
            wThread = pListOfThread.get(currentThread++ % nbMaxThread);
        }

        if (wThread != null)
        {
            wThread.addRequest(aHandlerRequest);
        }

    }


    @X3Context
    public ICommContext getX3Context()
    {
        return null;
    }



    public void launchThreads()
    {

        for (int i = 0; i < pListOfThread.size(); i++)
        {
            CHandlerThread wThread = pListOfThread.get(i);
            wThread.launch();
        }
    }

    public void joinThreads()
    {

        for (int i = 0; i < pListOfThread.size(); i++)
        {
            try
            {
                pListOfThread.get(i).join();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public List<CHandlerThread> getListOfThread()
    {
        return pListOfThread;
    }

}
