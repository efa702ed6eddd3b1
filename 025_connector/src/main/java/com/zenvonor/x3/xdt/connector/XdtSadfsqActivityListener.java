/*
 * Progress listener that ignores each reported activity and percentage and always returns true.
 */
package com.zenvonor.x3.xdt.connector;

import com.ixvodex.x3.comm.client.sadfsq.ISadfsqActivityListner;

public class XdtSadfsqActivityListener implements ISadfsqActivityListner {
	/**
	 * Package-private, so only code in this package can create it.
	 */
	XdtSadfsqActivityListener() {

	}

	@Override
	public boolean listenActivity(String activity, int percentProgress) {
		return true;
	}
}
