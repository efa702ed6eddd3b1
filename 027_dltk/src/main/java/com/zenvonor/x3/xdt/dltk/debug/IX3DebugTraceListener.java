package com.zenvonor.x3.xdt.dltk.debug;

import org.eclipse.dltk.dbgp.IDbgpNotificationListener;

/**
 * The notification listener for trace notifications
 */
public interface IX3DebugTraceListener extends IDbgpNotificationListener {

	/**
	 * @return the trace type
	 */
	public String getTraceType();
	
	/**
	 * The name is held by the listener; the interface leaves its format open.
	 */
	public void setTraceName(String name);
	
	public String getTraceName();

}
