/*
 * Generic status reply: success when the first record is 1. When the first record is 0, the second
 * record is the message, so records 0 and "File locked" give that message.
 */
package com.zenvonor.x3.xdt.common.core.connector.invoke;

public class X3Result extends X3RawResult {

	protected X3Result() {
	}

	@Override
	protected void parseResult() {
		message = "";
		String[] mess = getRawValue().split(NEWLINE_SEPARATOR);
		if (mess.length > 1 && "0".equals(mess[0])) {
			message = mess[1];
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
