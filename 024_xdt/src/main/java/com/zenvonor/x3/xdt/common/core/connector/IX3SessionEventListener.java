package com.zenvonor.x3.xdt.common.core.connector;

/** Listener notified of X3 session connection events */
public interface IX3SessionEventListener {

	/**
	 * Called when an attempt to connect does not succeed.
	 */
	void connectionFailed();
}
