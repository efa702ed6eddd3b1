/*
 * Holds the outcome of a remote call: a success carries arguments, a return value and numbered out
 * values, while a failure carries primary and internal error codes with a message. failed() is
 * true when either code is non-zero, so every constructor except the error ones leaves the result
 * successful.
 */
package com.zenvonor.x3.xdt.common.core.connector;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

public class XdtRemoteCallResult {

	public static final int TIMEOUT = 1;

	public static final int CANT_SEND = 4;

	private final Object[] args;
	private final String returnValue;
	private final Map<Integer, Object> values = new HashMap<Integer, Object>();
	private int primaryError;
	private int internalError;
	private String errorMessage;
	
	/**
	 * Shared success result with an empty return value and no out values.
	 */
	public static final XdtRemoteCallResult EMPTY = new XdtRemoteCallResult("");
	
	/**
	 * Out values are copied into this object's own map, so later changes to the passed map are not
	 * seen; null leaves the map empty.
	 */
	public XdtRemoteCallResult(Object[] args, String returnValue, Map<Integer, Object> outValues) {
		this.args = args;
		this.returnValue = returnValue;
		if (outValues != null) {
			this.values.putAll(outValues);
		}
	}
	
	public XdtRemoteCallResult(int primaryError, int internalError, String errorMessage, Throwable cause) {
		this.args = null;
		this.primaryError = primaryError;
		this.internalError = internalError;
		this.errorMessage = errorMessage;
		this.returnValue = "";
	}
	
	/**
	 * Both codes are set to -1 so failed() is true, and the message holds the cause's full stack
	 * trace text.
	 */
	public XdtRemoteCallResult(Throwable cause) {
		this.args = null;
		this.primaryError = -1;
		this.internalError = -1;
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		cause.printStackTrace(pw);
		this.errorMessage = sw.toString();
		this.returnValue = "";
	}
	
	public XdtRemoteCallResult(String result) {
		this.args = null;
		this.returnValue = result;
	}

	public Object[] getArgs() {
		return this.args;
	}
	
	public String getReturnValue() {
		return returnValue;
	}

	public Object getValue(int key) {
		return values.get(key);
	}
	public String getValueAsString(int key) {
		Object value = values.get(key);
		// A missing key gives null, and values that are not strings are converted with toString.
		return value == null ? null : value instanceof String ? (String) value : value.toString();
	}

	public boolean failed() {
		if (primaryError == 0 && internalError == 0) {
			return false;
		}
		return true;
	}
	
	public int getPrimaryError() {
		return primaryError;
	}

	public int getInternalError() {
		return internalError;
	}
	
	public String getErrorMessage() {
		return errorMessage;
	}

}
