package com.zenvonor.x3.xdt.common.core.connector;

/** Generic X3 callback template */
public interface X3Callback<T> {
	/**
	 * Result returned by an X3 call
	 *
	 * @param result X3 call result
	 */
	void returnResult(T result);

	/**
	 * Error callback
	 *
	 * @param errorMessage the received error message by X3
	 */
	void error(String errorMessage);
}
