/*
 * Context that adds class-loader, extends and log-activity services to the CMainContext set. Its
 * public @AutoInstance fields are filled by the reflective type-name matching in CDefaultContext,
 * and each getter returns its field, which is null until injected.
 */
package com.zenvonor.x3.shared.bundles.context;

import com.zenvonor.x3.shared.bundles.annotation.AutoInstance;
import com.zenvonor.x3.shared.bundles.services.IServiceClassLoader;
import com.zenvonor.x3.shared.bundles.services.IServiceExtends;
import com.zenvonor.x3.shared.bundles.services.IServiceLogActivity;

public  class CCommandContext extends CMainContext implements ICommandContext{
    @AutoInstance
    public IServiceClassLoader pClassLoader;

    @AutoInstance
    public IServiceExtends pExtends;

    @AutoInstance
    public IServiceLogActivity pLogActivity;

    @Override
    public IServiceClassLoader getServiceClassLoader() {
        return pClassLoader;
    }

    @Override
    public IServiceExtends getServiceExtends() {
        return pExtends;
    }

    @Override
    public IServiceLogActivity getServiceLogActivity() {
        return pLogActivity;
    }
}
