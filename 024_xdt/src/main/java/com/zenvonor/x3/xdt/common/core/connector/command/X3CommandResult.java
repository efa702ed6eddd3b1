/*
 * Wraps a remote call result for commands: the arguments and the error come from that call, and
 * subclasses convert the return value.
 */
package com.zenvonor.x3.xdt.common.core.connector.command;

import com.zenvonor.x3.xdt.common.core.connector.XdtRemoteCallResult;

public abstract class X3CommandResult implements IX3CommandResult {
	protected final XdtRemoteCallResult callResult;

	public X3CommandResult(XdtRemoteCallResult callResult) {
		this.callResult = callResult;
	}

	public Object[] getArgs() {
		return callResult.getArgs();
	}

	/**
	 * Null unless the call failed, so callbacks can test the error for null.
	 */
	public Object getError() {
		return callResult.failed() ? callResult.getErrorMessage() : null;
	}
}
