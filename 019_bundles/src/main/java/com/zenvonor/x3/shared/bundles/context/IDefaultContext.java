package com.zenvonor.x3.shared.bundles.context;

import com.zenvonor.x3.shared.bundles.CServiceBase;
import com.zenvonor.x3.shared.bundles.annotation.X3ContextDescr;

import org.osgi.framework.BundleContext;

/**
 * The annotation names the class that implements this context.
 */
@X3ContextDescr(implementation = "com.zenvonor.x3.shared.bundles.context.CDefaultContext")
public interface IDefaultContext{
    public BundleContext getBundleContext();
    /**
     * set bundleContext in context
     */
    public void setBundleContext(BundleContext aBundleContext);

    /**
     * Call to set the object in the context class
     * Call when component is new object is created
     */
    public void setObject(Object aObject);
    /**
     * Call to set the service in the context class
     * Call when component is register by bundle
     */
    public void setServiceBase(CServiceBase aService);

}
