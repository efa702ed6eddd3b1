/*
 * Serializable carrier for one test's outcome: a pass state that starts false, an optional
 * Throwable, the test name and a growing list of message lines that either constructor seeds with
 * its first message.
 */
package com.zenvonor.x3.shared.bundles.unit.tests;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * used to transfer message and state
 */
public class CTestMessage implements Serializable {
	private boolean pState = false;

	public boolean isState() {
		return pState;
	}

	public void setState(boolean pState) {
		this.pState = pState;
	}

	private static final long serialVersionUID = -1985978542720287014L;

	private Throwable pThrow;

	public Throwable getThrow() {
		return pThrow;
	}

	public void setThrow(Throwable pThrow) {
		this.pThrow = pThrow;
	}

	/**
	 * Returned directly by getMessage, so callers that add to the returned list change this
	 * message.
	 */
	private List<String> pMessage = new ArrayList<String>();

	public List<String> getMessage() {
		return pMessage;
	}

	public void addMessage(String pMessage) {
		this.pMessage.add(pMessage);
	}

	public String getTestName() {
		return pTestName;
	}

	public void setTestName(String pTestName) {
		this.pTestName = pTestName;
	}

	private String pTestName;

	public CTestMessage(String aMessage, String aTestName) {
		pMessage.add(aMessage);
		pTestName = aTestName;

	}

	/**
	 * Same as the two-argument constructor but also keeps the failure cause.
	 */
	public CTestMessage(String aMessage, Throwable aThrow, String aTestName) {
		pMessage.add(aMessage);
		pTestName = aTestName;
		pThrow = aThrow;

	}

}
