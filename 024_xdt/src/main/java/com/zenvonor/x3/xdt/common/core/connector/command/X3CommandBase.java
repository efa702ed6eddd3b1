/*
 * Base for remote commands that run as Callables. A subclass implements internalCall, usually by
 * calling invoke. call() turns any exception thrown by internalCall into an X3CommandErrorResult,
 * so callers get a result rather than an exception.
 */
package com.zenvonor.x3.xdt.common.core.connector.command;

import com.zenvonor.x3.xdt.common.core.connector.IX3RemoteCallInvoker;
import com.zenvonor.x3.xdt.common.core.connector.XdtRemoteCallResult;
import com.zenvonor.x3.xdt.common.core.connector.XdtRemoteMethod;

import java.util.concurrent.Callable;

public abstract class X3CommandBase implements Callable<IX3CommandResult> {

    private IX3RemoteCallInvoker invoker;

    protected final Object[] args;

    public X3CommandBase() {
        // Commands built without arguments keep args null.
        args = null;
    }

    public X3CommandBase(Object[] args) {
        this.args = args;
    }

    /**
     * Must be called before call() runs, because invoke hands the request to this invoker.
     */
    public void setConnector(IX3RemoteCallInvoker invoker) {
        this.invoker = invoker;
    }

    protected abstract IX3CommandResult internalCall() throws Exception;

    protected XdtRemoteCallResult invoke(XdtRemoteMethod method, Object[] args) {
        return invoker.invoke(method, args);
    }

    public final IX3CommandResult call() throws Exception {
        try {
            return internalCall();
        } catch (Exception e) {
            return new X3CommandErrorResult(e);
        }
    }
}
