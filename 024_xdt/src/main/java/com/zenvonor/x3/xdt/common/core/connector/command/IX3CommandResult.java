/*
 * Holds a command's outcome: its return value, the call's arguments, and an error, if any.
 */
package com.zenvonor.x3.xdt.common.core.connector.command;

public interface IX3CommandResult {
	public Object getReturnValue();
	public Object[] getArgs();
	public Object getError();
}
