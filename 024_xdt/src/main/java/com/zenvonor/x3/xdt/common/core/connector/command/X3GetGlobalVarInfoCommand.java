/*
 * Requests information on one global variable by passing its code as the single String argument of
 * GETGVARINFO.
 */
package com.zenvonor.x3.xdt.common.core.connector.command;

import com.zenvonor.x3.xdt.common.core.agent.client.XdtGlobalVarsInfo;
import com.zenvonor.x3.xdt.common.core.agent.client.XdtObjectInfo;
import com.zenvonor.x3.xdt.common.core.connector.XdtRemoteMethod;

public class X3GetGlobalVarInfoCommand extends X3CommandBase {

	private final static XdtRemoteMethod FUNC = new XdtRemoteMethod("GETGVARINFO", new Class[] { String.class });

	public X3GetGlobalVarInfoCommand(String code) {
		super(new Object[] { code });
	}

	protected IX3CommandResult internalCall() throws Exception {

		return new X3CommandResult(invoke(FUNC, args)) {
			public Object getReturnValue() {
				// The trimmed reply is parsed into an XdtGlobalVarsInfo array and only the first
				// entry is returned; the result is null when parsing yields null or no entries.
				XdtGlobalVarsInfo[] values = (XdtGlobalVarsInfo[]
						) XdtObjectInfo.getFormattedInfo(callResult.getReturnValue().trim(), XdtGlobalVarsInfo.class);
				return (values == null || values.length == 0) ? null : values[0];
			}
		};
	}
}
