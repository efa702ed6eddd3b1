package com.zenvonor.x3.xdt.common.core.connector.command;

/**
 * Result for a command whose internalCall threw; only the exception message is kept.
 */
public class X3CommandErrorResult implements IX3CommandResult {

    private final Exception ex;

    public X3CommandErrorResult(Exception ex) {
        this.ex = ex;
    }

    @Override
    public Object[] getArgs() {
        return null;
    }

    @Override
    public Object getError() {
        // May be null if the exception had no message, which callers would read as success.
        return ex.getMessage();
    }

    @Override
    public Object getReturnValue() {
        return null;
    }
}
