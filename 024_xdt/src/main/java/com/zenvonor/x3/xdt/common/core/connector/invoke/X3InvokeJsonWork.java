/*
 * Turns a remote call's return value into a JSONObject. A parse error and a failed call both
 * become an object whose $diagnoses array holds one ERROR entry with a message.
 */
package com.zenvonor.x3.xdt.common.core.connector.invoke;

import com.zenvonor.x3.xdt.common.core.connector.X3InvokeWork;
import com.zenvonor.x3.xdt.common.core.connector.XdtRemoteCallResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class X3InvokeJsonWork extends X3InvokeWork<JSONObject> {

	@Override
	public final JSONObject proceed(final XdtRemoteCallResult result) {
		JSONObject json;
		try {
			json = new JSONObject(result.getReturnValue());
		} catch (JSONException e) {
			e.printStackTrace();
			json = new JSONObject();
			try {
				JSONArray diagnoses = new JSONArray();
				JSONObject diagnosis = new JSONObject();
				diagnoses.put(diagnosis);
				diagnosis.put("severity", "ERROR");
				// The cause is the exception's class when the exception has no cause, and
				// otherwise the cause's own cause.
				diagnosis.put("cause", (e.getCause() == null) ? (Object) e.getClass() : (Object) e.getCause().getCause());
				diagnosis.put("message", e.getMessage());
				json.put("$diagnoses", diagnoses);
			} catch (JSONException e1) {
				// A failure while building the diagnosis only prints a trace, leaving json empty
				// or partly filled.
				e1.printStackTrace();
			}
		}
		return json;
	}
	
	@Override
	public final JSONObject failedResult(final XdtRemoteCallResult res) {
		JSONObject json = new JSONObject();
		try {
			JSONArray diagnoses = new JSONArray();
			JSONObject diagnosis = new JSONObject();
			diagnoses.put(diagnosis);
			diagnosis.put("severity", "ERROR");
			// Only the call's error message is recorded here; no cause entry is added.
			diagnosis.put("message", res.getErrorMessage());
			json.put("$diagnoses", diagnoses);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return json;
	}
}
