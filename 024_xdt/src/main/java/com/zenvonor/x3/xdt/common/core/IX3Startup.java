/*
 * Declares a single start hook that takes no arguments and returns nothing.
 */
package com.zenvonor.x3.xdt.common.core;

public interface IX3Startup {

	public void start();

}
