/*
 * Contract for the communication context: adds communication, resource manager and HTTP client
 * services plus pool configuration storage to ICommandContext. The @X3ContextDescr names
 * CCommContext as its implementation by fully qualified name, so renaming or moving that class
 * requires updating the string.
 */
package com.zenvonor.x3.shared.bundles.context;

import com.zenvonor.x3.shared.bundles.annotation.X3ContextDescr;
import com.zenvonor.x3.shared.bundles.pool.IPoolConfig;
import com.zenvonor.x3.shared.bundles.services.IServiceClassLoader;
import com.zenvonor.x3.shared.bundles.services.IServiceCommX3;
import com.zenvonor.x3.shared.bundles.services.IServiceExtends;
import com.zenvonor.x3.shared.bundles.services.IServiceHttpClient;
import com.zenvonor.x3.shared.bundles.services.IServiceLogActivity;
import com.zenvonor.x3.shared.bundles.services.IServiceResourceManager;

import java.util.List;

@X3ContextDescr(implementation = "com.zenvonor.x3.shared.bundles.context.CCommContext")
public interface ICommContext extends ICommandContext {

    public IServiceCommX3 getCommX3Service();

    public IServiceResourceManager getResourceManagerService();

    public IServiceHttpClient getServiceHttpClient();

    public void addPoolConfig(String aPoolId, IPoolConfig aPoolConfig);

    /**
     * Returns the configurations added under that pool id, in order.
     */
    public List<IPoolConfig> getPoolConfig(String aPoolid);

    public IServiceClassLoader getServiceClassLoader();

    public IServiceExtends getServiceExtends();

    public IServiceLogActivity getServiceLogActivity();
}
