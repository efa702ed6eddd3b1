/*
 * Extends ICommContext with a map from service name to state text such as "started", filled via
 * addServiceLocalDiag and implemented by CServiceContext.
 */
package com.zenvonor.x3.shared.bundles.context;

import com.zenvonor.x3.shared.bundles.annotation.X3ContextDescr;

import java.util.Map;

@X3ContextDescr(implementation = "com.zenvonor.x3.shared.bundles.context.CServiceContext")
public interface IServicesContext extends ICommContext{

    /**
     * @return the map of services availabel on server application
     */
    public Map<String,String>  getListServices();

    public void addServiceLocalDiag(String aServiceName, CServiceContext.EServiceState aState);


}
