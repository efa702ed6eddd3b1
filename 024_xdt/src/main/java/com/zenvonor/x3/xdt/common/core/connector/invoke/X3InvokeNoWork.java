/*
 * Discards the remote call's return value: proceed always yields null, whatever the result.
 */
package com.zenvonor.x3.xdt.common.core.connector.invoke;

import com.zenvonor.x3.xdt.common.core.connector.X3InvokeWork;
import com.zenvonor.x3.xdt.common.core.connector.XdtRemoteCallResult;

public class X3InvokeNoWork<T> extends X3InvokeWork<T> {

	public T proceed(XdtRemoteCallResult result) {
		return null;
	}
}
