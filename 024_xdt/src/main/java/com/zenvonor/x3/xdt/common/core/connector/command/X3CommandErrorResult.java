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
        // Falls back to the exception's string form if it had no message, so the error is never null.
        return ex.getMessage() != null ? ex.getMessage() : ex.toString();
    }

    @Override
    public Object getReturnValue() {
        return null;
    }
}
