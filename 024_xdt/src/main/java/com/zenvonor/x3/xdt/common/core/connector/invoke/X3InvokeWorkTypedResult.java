/*
 * Builds a typed X3RawResult subclass from a remote call's return value through X3ResultHelper.
 */
package com.zenvonor.x3.xdt.common.core.connector.invoke;

import com.zenvonor.x3.xdt.common.core.connector.X3InvokeWork;
import com.zenvonor.x3.xdt.common.core.connector.XdtRemoteCallResult;

public class X3InvokeWorkTypedResult<T extends X3RawResult> extends X3InvokeWork<T> {

	Class<? extends X3RawResult> clazz;

	public X3InvokeWorkTypedResult(Class<? extends X3RawResult> clazz) {
		this.clazz = clazz;
	}

	@Override
	public T proceed(XdtRemoteCallResult result) {
		return (T) X3ResultHelper.getTypedResult(clazz, result);
	}

	@Override
	public T failedResult(XdtRemoteCallResult res) {
		try {
			// The fresh instance gets an empty raw value, so under the default rule or a
			// first-record check success() is false; null is returned when reflection fails.
			T value = (T) clazz.newInstance();
			value.setResult("");
			return value;
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return null;
	}
}
