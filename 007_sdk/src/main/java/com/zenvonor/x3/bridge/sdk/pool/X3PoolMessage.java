/*
 * A serializable pair of a message type and its text, set and read through plain accessors.
 */
package com.zenvonor.x3.bridge.sdk.pool;

import java.io.Serializable;

/**
 * One message of a pool reply.
 */
public class X3PoolMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until it is set. X3PoolReply skips a null type when it looks for errors.
	 */
	private EX3PoolMessageType pType;
	private String pMessage;

	public EX3PoolMessageType getType() { return pType; }
	public void setType(EX3PoolMessageType aType) { pType = aType; }
	public String getMessage() { return pMessage; }
	public void setMessage(String aMessage) { pMessage = aMessage; }
}
