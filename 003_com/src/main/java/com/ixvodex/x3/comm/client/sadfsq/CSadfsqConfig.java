package com.ixvodex.x3.comm.client.sadfsq;

import com.ixvodex.x3.comm.util.CCommConfig;

/**
 * Settings of a file-transfer (sadfsq) connection: host, port, OS account, time-outs; the
 * sequence time-out bounds the transfer of a file and the run of a command.
 */
public class CSadfsqConfig extends CCommConfig {

	/**
	 * The stream id is kept fixed, so serialized configs keep the same class version.
	 */
	private static final long serialVersionUID = 1L;
}
