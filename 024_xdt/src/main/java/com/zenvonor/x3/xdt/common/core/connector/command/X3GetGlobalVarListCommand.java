/*
 * Lists global variables by calling the argument-less GETGVARLIST method. getReturnValue converts
 * the raw reply into XdtGlobalVarsInfo objects on each call, without trimming it first, unlike the
 * single-variable command.
 */
package com.zenvonor.x3.xdt.common.core.connector.command;

import com.zenvonor.x3.xdt.common.core.agent.client.XdtGlobalVarsInfo;
import com.zenvonor.x3.xdt.common.core.agent.client.XdtObjectInfo;
import com.zenvonor.x3.xdt.common.core.connector.XdtRemoteMethod;

public class X3GetGlobalVarListCommand extends X3CommandBase {

	private final static XdtRemoteMethod FUNC = new XdtRemoteMethod("GETGVARLIST");

	protected IX3CommandResult internalCall() throws Exception {

		return new X3CommandResult(invoke(FUNC, null)) {
			public Object getReturnValue() {
				return XdtObjectInfo.getInfo(callResult.getReturnValue(),
						XdtGlobalVarsInfo.class);
			}
		};
	}
}
