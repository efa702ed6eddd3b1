/*
 * One diagnostic message with a severity, a message and an optional stack trace. It is built
 * either by Jackson from the "$"-prefixed properties or from a JSONObject by the second
 * constructor. toString formats it, for example severity "error", message "Bad file" and
 * stackTrace " x.y" give "[ERROR] Bad file" followed by a new line and "  at x.y".
 */
package com.zenvonor.x3.xdt.connector.syracuse;

import com.ixvodex.util.json.JSONObject;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SyraDiagnosis {
	@JsonProperty("$severity")
	String severity;
	@JsonProperty("$message")
	String message;
	@JsonProperty("$stackTrace")
	String stackTrace;

	public SyraDiagnosis() {
		super();
	}

	public SyraDiagnosis(JSONObject o) {
		super();

		// A null object leaves all three fields null.
		if (o == null) {
			return;
		}

		severity = o.optString("$severity");
		message = o.optString("$message");
		stackTrace = o.optString("$stackTrace");
	}

	public String getSeverity() {
		return severity;
	}

	public String getMessage() {
		return message;
	}

	public String getStackTrace() {
		return stackTrace;
	}

	@Override
	public String toString() {
		return "[" + severity.toUpperCase() + "] " + message
				+ (stackTrace != null ? "\n  at" + stackTrace : "");
	}
}
