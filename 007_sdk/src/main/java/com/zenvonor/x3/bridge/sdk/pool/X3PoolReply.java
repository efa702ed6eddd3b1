package com.zenvonor.x3.bridge.sdk.pool;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The reply of a request run through an X3 pool: its durations, its messages and the result of
 * the sub-program. The reply is in error when one of its messages is an error or an abort.
 */
public class X3PoolReply implements Serializable {

	private static final long serialVersionUID = 1L;

	private long pDuration;
	private int pNbDistributionCycle;
	private long pPoolDistribDuration;
	private long pPoolExecDuration;
	private int pOrderId;
	/**
	 * Final, and getMessages hands it out live, so additions made by callers count in hasPoolError
	 * and getErrorMessage.
	 */
	private final List<X3PoolMessage> pMessages = new ArrayList<X3PoolMessage>();
	private X3PoolSpgmResult pSpgmResult;

	public void addMessage(X3PoolMessage aMessage) {
		pMessages.add(aMessage);
	}

	public List<X3PoolMessage> getMessages() {
		return pMessages;
	}

	/**
	 * @return true when a message of the reply is an error or an abort
	 */
	public boolean hasPoolError() {
		for (X3PoolMessage wMessage : pMessages) {
			// A message with no type is skipped rather than failing.
			if (wMessage.getType() != null && wMessage.getType().isError()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return the error and abort messages of the reply, one a line
	 */
	public String getErrorMessage() {
		StringBuilder wSB = new StringBuilder();
		for (X3PoolMessage wMessage : pMessages) {
			if (wMessage.getType() != null && wMessage.getType().isError()) {
				// The newline goes only between messages: ERROR "a", INFO "b", ABORT "c" gives
				// "a\nc". A reply with no error gives an empty string.
				if (wSB.length() > 0) {
					wSB.append('\n');
				}
				// A null message text is appended as the four letters "null".
				wSB.append(wMessage.getMessage());
			}
		}
		return wSB.toString();
	}

	public long getDuration() { return pDuration; }
	public void setDuration(long aDuration) { pDuration = aDuration; }
	public int getNbDistributionCycle() { return pNbDistributionCycle; }
	public void setNbDistributionCycle(int aNbDistributionCycle) { pNbDistributionCycle = aNbDistributionCycle; }
	public long getPoolDistribDuration() { return pPoolDistribDuration; }
	public void setPoolDistribDuration(long aPoolDistribDuration) { pPoolDistribDuration = aPoolDistribDuration; }
	public long getPoolExecDuration() { return pPoolExecDuration; }
	public void setPoolExecDuration(long aPoolExecDuration) { pPoolExecDuration = aPoolExecDuration; }
	public int getOrderId() { return pOrderId; }
	public void setOrderId(int aOrderId) { pOrderId = aOrderId; }
	public X3PoolSpgmResult getSpgmResult() { return pSpgmResult; }
	public void setSpgmResult(X3PoolSpgmResult aSpgmResult) { pSpgmResult = aSpgmResult; }
}
