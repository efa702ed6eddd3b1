/*
 * Parses a remote call's trimmed return value into an array of the given XdtObjectInfo subclass,
 * using the formatted-info reader.
 */
package com.zenvonor.x3.xdt.common.core.connector.invoke;

import com.zenvonor.x3.xdt.common.core.agent.client.XdtObjectInfo;
import com.zenvonor.x3.xdt.common.core.connector.X3InvokeWork;
import com.zenvonor.x3.xdt.common.core.connector.XdtRemoteCallResult;

public class X3InvokeWorkArray<T extends XdtObjectInfo> extends X3InvokeWork<T[]> {

	Class<? extends XdtObjectInfo> clazz;

	public X3InvokeWorkArray(Class<? extends XdtObjectInfo> clazz) {
		this.clazz = clazz;
	}

	@Override
	public T[] proceed(XdtRemoteCallResult result) {
		return (T[]) XdtObjectInfo.getFormattedInfo(result.getReturnValue().trim(), clazz);
	}

	@Override
	public T[] failedResult(XdtRemoteCallResult res) {
		// Gives an empty array of the same class, whatever the call's content.
		return  (T[]) XdtObjectInfo.getEmptyArray(clazz);
	}
}
