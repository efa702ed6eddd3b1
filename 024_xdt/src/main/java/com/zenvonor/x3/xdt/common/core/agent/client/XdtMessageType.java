/*
 * Lists the kinds of operation an agent message can carry.
 */
package com.zenvonor.x3.xdt.common.core.agent.client;

public enum XdtMessageType {
	
	CONNECT,
	DISCONNECT,
	GETFILE,
	PUTFILE,
	CALL,
	FUNC
}
