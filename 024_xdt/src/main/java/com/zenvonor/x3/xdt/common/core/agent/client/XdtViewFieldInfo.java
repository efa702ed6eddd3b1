/*
 * A view field is parsed and shown exactly as XdtTypedObjectInfo.
 */
package com.zenvonor.x3.xdt.common.core.agent.client;

public class XdtViewFieldInfo extends XdtTypedObjectInfo {

	/**
	 * Constructor
	 */
	public XdtViewFieldInfo() {
		super();
	}

}
