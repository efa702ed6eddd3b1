package com.zenvonor.x3.comm.protocol.client;

/**
 * A client of the X3 engine sub-program service.
 */
public interface IIxvodexClient {

	/**
	 * Kind of client, sent to the engine when the session opens: KILO for an interactive client
	 * (one user, e.g. the IDE), POOL for a session of a runtime pool.
	 */
	enum ETypeClient {
		/**
		 * Adding a kind means the engine must know it too, since the kind is sent when the session
		 * opens.
		 */
		KILO, POOL
	}

	/** @return is the session with the engine open ? */
	boolean isServerConnected();
}
