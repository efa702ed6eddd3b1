package com.zenvonor.x3.xdt.connector;

/**
 * Base X3 command that is designed to be executed asynchronously in the background thread.
 */
public abstract class X3RemoteBaseCommand implements Runnable {

	/**
	 * Invoked when the command is completed.
	 */
	public void complete(){};

	/**
	 * Invoked when the command has succeeded.
	 */
	public void success(){};
	
	/**
	 * Invoked when the command has failed.
	 */
	public void error(){};	
	
}
