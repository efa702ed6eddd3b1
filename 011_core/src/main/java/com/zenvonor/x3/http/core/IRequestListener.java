/*
 * Contract for a server that is started, given request handlers by URL pattern, and ended.
 */
package com.zenvonor.x3.http.core;

import org.apache.http.protocol.HttpRequestHandler;

public interface IRequestListener {
	
	public void startListener();
	
	public void addHandler(String pattern, HttpRequestHandler handler);
	
	public void endListener();
	

}
