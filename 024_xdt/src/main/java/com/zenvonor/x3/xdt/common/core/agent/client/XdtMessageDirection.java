/*
 * Marks a message as a request (ASK) or a response (REPLY), each with a one-letter code.
 */
package com.zenvonor.x3.xdt.common.core.agent.client;

public enum XdtMessageDirection {
	
	ASK("A"),
	REPLY("R");

	private String code;

	private XdtMessageDirection(String code) {
		this.code = code;
	}
	
	String getCode() {
		return this.code;
	}
}
