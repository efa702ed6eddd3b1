/*
 * Adapts an ExecutorService so that it runs X3CommandBase commands and reports each outcome to a
 * callback on the executor's thread.
 */
package com.zenvonor.x3.xdt.common.core.connector.command;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public class X3CommandExecutor implements IX3CommandExecutor {

	private final ExecutorService executor;

	public X3CommandExecutor(ExecutorService executor) {
		this.executor = executor;
	}

	public Future<?> submit(final X3CommandBase commmand, final IX3CommandCallback commandCallback) {
		return executor.submit(new Runnable() {
			public void run() {
				try {
					IX3CommandResult result = commmand.call();
					// The callback gets the result's own error along with the result;
					// X3CommandResult reports null there when the remote call did not fail.
					commandCallback.complete(result.getError(), result);
				} catch (Exception e) {
					// Any exception thrown inside the try arrives here as the error, with a null
					// result.
					commandCallback.complete(e, null);
				}
			}
		});
	}

	public Future<?> submit(Callable<?> callable) {
		return executor.submit(callable);
	}
}
