/*
 * Receives an asynchronously run command's outcome: its error, if any, and its result.
 */
package com.zenvonor.x3.xdt.common.core.connector.command;

public interface IX3CommandCallback {
	public void complete(Object error, IX3CommandResult value);
}
