/*
 * Context contract adding class-loader, extends and log-activity services to IMainContext;
 * @X3ContextDescr binds it to CCommandContext by its fully qualified class name.
 */
package com.zenvonor.x3.shared.bundles.context;

import com.zenvonor.x3.shared.bundles.annotation.X3ContextDescr;
import com.zenvonor.x3.shared.bundles.services.IServiceClassLoader;
import com.zenvonor.x3.shared.bundles.services.IServiceExtends;
import com.zenvonor.x3.shared.bundles.services.IServiceLogActivity;

@X3ContextDescr(implementation = "com.zenvonor.x3.shared.bundles.context.CCommandContext")
public interface ICommandContext extends IMainContext{


    public IServiceClassLoader getServiceClassLoader();

    public IServiceExtends getServiceExtends();

    public IServiceLogActivity getServiceLogActivity();
}
