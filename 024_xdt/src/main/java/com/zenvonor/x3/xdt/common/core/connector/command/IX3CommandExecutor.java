/*
 * Runs commands or plain callables in the background and returns a Future; command outcomes are
 * also passed to a callback.
 */
package com.zenvonor.x3.xdt.common.core.connector.command;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public interface IX3CommandExecutor {
	public Future<?> submit(final X3CommandBase commmand, final IX3CommandCallback commandCallback);
	public Future<?> submit(Callable<?> callable);
}
