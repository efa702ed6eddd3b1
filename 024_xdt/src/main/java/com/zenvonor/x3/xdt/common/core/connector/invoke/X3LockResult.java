/*
 * Parses a lock reply: the first record is 1 on success, and the second record holds file fields
 * that are read for the lock stamp.
 */
package com.zenvonor.x3.xdt.common.core.connector.invoke;

import com.zenvonor.x3.xdt.common.core.agent.client.XdtFileInfo;

public class X3LockResult extends X3RawResult {

	private String lockStamp;

	protected X3LockResult() {
	}

	public String getLockStamp() {
		return lockStamp;
	}

	@Override
	protected void parseResult() {
		message = "";
		lockStamp = "";
		String[] mess = getRawValue().split(NEWLINE_SEPARATOR);
		if (mess.length > 1) {
			// The stamp is read whatever the status; an error message is taken from the third
			// record only when the status is 0.
			XdtFileInfo info = new XdtFileInfo();
			String[] values = mess[1].split(VALUE_SEPARATOR);
			info.setValues(values);
			lockStamp = info.getLockStamp();
			if ("0".equals(mess[0]) && mess.length > 2) {
				message = mess[2];
			}
		}
	}

	@Override
	protected boolean isSuccessfulResult(String rawValue) {
		String[] mess = rawValue.split(NEWLINE_SEPARATOR);
		if (mess.length > 0) {
			return "1".equals(mess[0]);
		}
		return false;
	}
}
