package com.zenvonor.x3.shared.sdata.interfaces;

/**
 * An object that can be closed
 */
public interface IDisposable {

	/**
	 * Close
	 */
	void close();

}
