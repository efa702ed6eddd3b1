package com.zenvonor.x3.shared.bundles;

import com.ixvodex.util.CException;

/**
 * Exception of the runtime tools (class mapping, tool threads): a numbered reason and a message.
 */
public class CRuntimeException extends CException {

	private static final long serialVersionUID = 1L;

	/**
	 * aWhy is the number of the reason, kept with the message by CException.
	 */
	public CRuntimeException(int aWhy, String aMessage) {
		super(aWhy, aMessage);
	}
}
