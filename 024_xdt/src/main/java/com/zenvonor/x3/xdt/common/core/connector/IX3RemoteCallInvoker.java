package com.zenvonor.x3.xdt.common.core.connector;

/**
 * Interface that must be implemented in order to provide a mechanism to run specific X3 remote methods.
 */
public interface IX3RemoteCallInvoker {

    /**
     * Runs the given remote method with its arguments in the order of its parameters.
     */
    public XdtRemoteCallResult invoke(XdtRemoteMethod method, Object[] args);

}
