/*
 * Extends the command thread with a class finder and a service class loader, both read from the
 * command context when an instance is built.
 */
package com.zenvonor.x3.shared.bundles;

import com.ixvodex.util.CResources;
import com.zenvonor.x3.shared.bundles.annotation.X3Context;
import com.zenvonor.x3.shared.bundles.context.ICommandContext;
import com.zenvonor.x3.shared.bundles.services.IServiceClassLoader;

public class CCommandThreadDeamon extends CCommandThreadBase implements IDeamonToolThread
{
    /**
     * These are static like the inherited tracer, so each new instance overwrites the values that
     * every other instance returns.
     */
    protected static IExtendsClassFinder pExtendsClassFinder;
    protected static IServiceClassLoader pServiceClassLoader;


    public CCommandThreadDeamon(CResources aResources)
    {
        super(aResources);
        pExtendsClassFinder = getX3Context().getServiceExtends();
        pServiceClassLoader = getX3Context().getServiceClassLoader();
    }

    @Override
    public IExtendsClassFinder getExtendsClassFinder()
    {
        return pExtendsClassFinder;
    }

    @Override
    public IServiceClassLoader getServiceClassLoader()
    {
        return pServiceClassLoader;
    }

    @Override
    @X3Context
    public ICommandContext getX3Context()
    {
        return null;
    }
}
