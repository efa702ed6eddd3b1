/*
 * Message service contract, registered as Message Service: it sends a message and returns a
 * boolean, and registers listeners, which may throw.
 */
package com.zenvonor.x3.shared.bundles.services;

import com.zenvonor.x3.shared.bundles.IMessage;
import com.zenvonor.x3.shared.bundles.IMessageListener;
import com.zenvonor.x3.shared.bundles.annotation.X3Service;

@X3Service(serviceName = "Message Service")
public interface IServiceMessage extends IServiceBase {

	public boolean sendMessage(IMessage msg);

	public void registerMessageListner(IMessageListener msglisteners) throws Exception ;


}
