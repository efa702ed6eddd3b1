/*
 * Context holding the communication-level services on top of those inherited from CMainContext,
 * plus per-pool configuration lists. Service fields are public and marked @AutoInstance so that
 * the reflective setters in CDefaultContext can assign them by matching the field's type name. The
 * getters simply return whatever has been injected, which is null until then. Pool configurations
 * accumulate in a map keyed by pool id.
 */
package com.zenvonor.x3.shared.bundles.context;

import com.zenvonor.x3.shared.bundles.annotation.AutoInstance;
import com.zenvonor.x3.shared.bundles.pool.IPoolConfig;
import com.zenvonor.x3.shared.bundles.services.IServiceClassLoader;
import com.zenvonor.x3.shared.bundles.services.IServiceCommX3;
import com.zenvonor.x3.shared.bundles.services.IServiceExtends;
import com.zenvonor.x3.shared.bundles.services.IServiceHttpClient;
import com.zenvonor.x3.shared.bundles.services.IServiceLogActivity;
import com.zenvonor.x3.shared.bundles.services.IServiceResourceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CCommContext extends CMainContext implements ICommContext{

    @AutoInstance
    public IServiceCommX3 pCommX3;

    /**
     * Maps each pool id to its configurations in the order they were added.
     */
    private Map<String,List<IPoolConfig>> pPoolsConfig = new HashMap<>();

    @AutoInstance
    public IServiceHttpClient phttpClient;

    @AutoInstance
    public IServiceResourceManager pRsrc;

    @AutoInstance
    public IServiceClassLoader pClassLoader;

    @AutoInstance
    public IServiceExtends pExtends;

    @AutoInstance
    public IServiceLogActivity pLogActivity;

    @Override
    public IServiceCommX3 getCommX3Service() {
        return pCommX3;
    }

    @Override
    public IServiceResourceManager getResourceManagerService() {
        return pRsrc;
    }

    @Override
    public IServiceHttpClient getServiceHttpClient() {
        return phttpClient;
    }

    @Override
    public void addPoolConfig(String aPoolId, IPoolConfig aPoolConfig) {
        List<IPoolConfig> wList =  pPoolsConfig.get(aPoolId);
        // The first config for a pool id creates the list and later ones append to it, so adding
        // twice under "p1" yields a list of two.
        if ( wList == null){
            wList = new ArrayList<IPoolConfig>();
            pPoolsConfig.put(aPoolId,wList);
        }
        wList.add(aPoolConfig);
    }

    @Override
    public List<IPoolConfig> getPoolConfig(String aPoolid) {
        // Returns null, not an empty list, for a pool id that was never added.
        return pPoolsConfig.get(aPoolid);
    }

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
