/*
 * Receives each message broadcast by X3Logger.log as one plain string.
 */
package com.zenvonor.x3.xdt.common.core.diagnostics;

public interface IX3Log {
	public void log(String msg);
}
