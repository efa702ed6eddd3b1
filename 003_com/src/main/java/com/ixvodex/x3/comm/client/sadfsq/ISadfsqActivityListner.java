package com.ixvodex.x3.comm.client.sadfsq;

/**
 * Listener of the progress of a file transfer.
 */
public interface ISadfsqActivityListner {

	/**
	 * @param activity what is running
	 * @param percentProgress 0 to 100
	 * @return false to stop the activity
	 */
	boolean listenActivity(String activity, int percentProgress);
}
