/*
 * Starts a listener named test on port 17881 by hand. initService must run first because it
 * creates the map that addRequestListener writes into.
 */
package com.zenvonor.x3.http.core.testers;

import com.zenvonor.x3.http.core.IRequestListener;
import com.zenvonor.x3.http.core.impl.CServiceHttpBridge;

public class CTesters {

	public static void main(String[] args) { 
		CServiceHttpBridge wHttpService = new CServiceHttpBridge();
		wHttpService.initService();
		IRequestListener wRequestListener = wHttpService.addRequestListener("test","testServiceHttpbridge", 17881);
		wRequestListener.startListener();
		
		
	}

}
