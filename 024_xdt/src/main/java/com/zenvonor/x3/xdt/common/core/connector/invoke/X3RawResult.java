/*
 * Base for parsing raw string replies. setResult stores the reply and detects JSON, then
 * subclasses parse the reply into a message and decide success.
 */
package com.zenvonor.x3.xdt.common.core.connector.invoke;

import com.zenvonor.x3.xdt.internal.common.core.X3CommonCore;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class X3RawResult {

	/**
	 * A form feed separates records, and a backspace separates fields within a record.
	 */
	protected static final String	NEWLINE_SEPARATOR	= "\f";
	protected static final String	VALUE_SEPARATOR		= "\b";

	private String		rawValue;
	private boolean		success;
	private JSONObject	json;
	protected String	message;

	public String getRawValue() { return rawValue; }
	public JSONObject getJson() { return json; }
	public boolean success() { return success; }
	public String getMessage() { return message; }

	public final void setResult(String res) {
		try {
			rawValue = ((res != null) ? res : "");
			// A prefix of control character 001 plus "json" is stripped before parsing, and a bare
			// leading brace is parsed as is; invalid JSON leaves json null.
			if (rawValue.startsWith("\001json")) {
				try {
					json = new JSONObject(rawValue.substring("\001json".length()));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (rawValue.startsWith("{")) {
				try {
					json = new JSONObject(rawValue);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// parseResult runs before the success check and may throw; if it does, success is
			// false and the message is the raw reply with field separators shown as " - ".
			parseResult();
			success = isSuccessfulResult(rawValue);
		} catch (Exception e) {
			success = false;
			message = rawValue.replace(VALUE_SEPARATOR, " - ");
			X3CommonCore.logException(e);
		}
	}

	protected abstract void parseResult();

	protected boolean isSuccessfulResult(String rawValue) {
		// Default rule: success only when the whole reply is exactly 1.
		return "1".equals(rawValue);
	}
}
