/*
 * Parses a pending-run reply: it succeeds when the first record is 1, and takes the message from
 * the second record when the first is 0.
 */
package com.zenvonor.x3.xdt.common.core.connector.invoke;

public class X3PendingRunResult extends X3RawResult {

    protected X3PendingRunResult() {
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

    public boolean isAvailable() {
        // Only the exact reply -1 counts as unavailable; any other raw value, including an empty
        // one, is available.
        return !"-1".equals(getRawValue());
    }
}
