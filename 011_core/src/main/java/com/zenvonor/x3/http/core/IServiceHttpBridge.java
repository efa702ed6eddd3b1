/*
 * Creates request listeners for a path and port under a name, and finds them again by that name.
 */
package com.zenvonor.x3.http.core;

public interface IServiceHttpBridge {
	
	public IRequestListener getRequestListener(String ServerName);
	
	public IRequestListener addRequestListener(String ServerName, String path, int port);
	
	public IRequestListener addRequestListener(String ServerName, String path, int port, String aDocRoot);

}
