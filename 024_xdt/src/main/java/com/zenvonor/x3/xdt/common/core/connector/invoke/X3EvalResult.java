/*
 * Parses an evaluation reply whose first record is 1 on success.
 */
package com.zenvonor.x3.xdt.common.core.connector.invoke;

public class X3EvalResult extends X3RawResult {

    /**
     * setResult is never called on this shared instance, so success() stays false.
     */
    public final static X3EvalResult NULL = new X3EvalResult();

    protected X3EvalResult() {
    }

    public int getErrorCode() {
        String[] mess = getRawValue().split(NEWLINE_SEPARATOR);
        if (mess.length > 2) {
            // The third record holds the error code: records 0, err and 42 give 42, and fewer than
            // three records give -1.
            return Integer.parseInt(mess[2]);
        }
        return -1;
    }

    @Override
    protected void parseResult() {
        message = "";
        String res = getRawValue();
        String[] mess = res.split(NEWLINE_SEPARATOR);
        if (mess.length > 1) {
            if ("1".equals(mess[0])) {
                // On success the message keeps everything after the first record separator, later
                // separators included: records 1, a and b give "a", a form feed, then "b".
                message = res.substring(res.indexOf(NEWLINE_SEPARATOR) + NEWLINE_SEPARATOR.length());
            } else {
                message = mess[1];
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

    public boolean getAsBoolean() {
        // True only when the message is exactly 1, as with records 1 and 1.
        return "1".equals(message);
    }
}
