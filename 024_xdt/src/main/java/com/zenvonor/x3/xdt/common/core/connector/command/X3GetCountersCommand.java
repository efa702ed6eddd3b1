/*
 * Fetches counters through the argument-less GETCOUNTERS remote method and exposes them as
 * XdtCounterInfo objects.
 */
package com.zenvonor.x3.xdt.common.core.connector.command;

import com.zenvonor.x3.xdt.common.core.agent.client.XdtCounterInfo;
import com.zenvonor.x3.xdt.common.core.agent.client.XdtObjectInfo;
import com.zenvonor.x3.xdt.common.core.connector.XdtRemoteMethod;

public class X3GetCountersCommand extends X3CommandBase {

	private final static XdtRemoteMethod FUNC = new XdtRemoteMethod("GETCOUNTERS");

	protected IX3CommandResult internalCall() throws Exception {

		return new X3CommandResult(invoke(FUNC, null)) {
			// The conversion runs on each getReturnValue call, after call() has returned, so
			// exceptions it raises are not caught by call().
			public Object getReturnValue() {
				return XdtObjectInfo.getInfo(callResult.getReturnValue(), XdtCounterInfo.class);
			}
		};
	}
}
