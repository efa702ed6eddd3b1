package com.ixvodex.x3.comm.client.adxwhat;

import com.ixvodex.x3.comm.util.CCommConfig;

/**
 * Settings of an adxwhat request: host, port, time-outs.
 */
public class CAdxwhatConfig extends CCommConfig {

	/**
	 * Adds no setting to CCommConfig. Kept fixed so that serialized settings stay readable.
	 */
	private static final long serialVersionUID = 1L;
}
