/*
 * Parses a remote call's trimmed return value into a list of the given XdtObjectInfo subclass.
 */
package com.zenvonor.x3.xdt.common.core.connector.invoke;

import com.zenvonor.x3.xdt.common.core.agent.client.XdtObjectInfo;
import com.zenvonor.x3.xdt.common.core.connector.X3InvokeWork;
import com.zenvonor.x3.xdt.common.core.connector.XdtRemoteCallResult;

import java.util.List;

public class X3InvokeWorkList<T extends XdtObjectInfo> extends X3InvokeWork<List<T>> {

	Class<? extends XdtObjectInfo> clazz;

	public X3InvokeWorkList(Class<? extends XdtObjectInfo> clazz) {
		this.clazz = clazz;
	}

	@Override
	public List<T> proceed(XdtRemoteCallResult result) {
		return (List<T>) XdtObjectInfo.getInfo(result.getReturnValue().trim(), clazz);
	}

	@Override
	public List<T> failedResult(XdtRemoteCallResult res) {
		// Gives an empty list for the class, whatever the failed call contains. The casts in both
		// methods are unchecked, so clazz must match T.
		return  (List<T>) XdtObjectInfo.getEmptyList(clazz);
	}
}
