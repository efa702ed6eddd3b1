/*
 * Keeps request listeners in a map keyed by server name. initService must run before any add or
 * lookup, and endServices ends every listener the map still holds.
 */
package com.zenvonor.x3.http.core.impl;

import com.zenvonor.x3.http.core.IRequestListener;
import com.zenvonor.x3.http.core.IServiceHttpBridge;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

public class CServiceHttpBridge implements IServiceHttpBridge {
	
	Map<String,IRequestListener> pListServer;
	
	public CServiceHttpBridge() {
		super();
	}

	public void initService() {
		// A TreeMap rejects a null key, so adding under a null name throws NullPointerException.
		// endServices visits the names in ascending order.
		pListServer = new TreeMap<String, IRequestListener>();
	}

	public void endServices() {
		for (IRequestListener item : pListServer.values()) {
			item.endListener();
		}
	}

	@Override
	public IRequestListener getRequestListener(String ServerName) {
		if (ServerName != null) {
			return pListServer.get(ServerName);
		}
		return null;
	}

	@Override
	public IRequestListener addRequestListener(String ServerName, String path, int port) {
		return addRequestListener(ServerName, path, port, null);		
	}

	@Override
	public IRequestListener addRequestListener(String ServerName, String path, int port, String aDocRoot) {

		try {
			CRequestListenerThreadBasic requestListener = new CRequestListenerThreadBasic(path, port, aDocRoot);
			// An existing name is overwritten, so endServices ends only the newer listener stored
			// under it.
			pListServer.put(ServerName, requestListener);
			return requestListener;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	
	}
	

}
