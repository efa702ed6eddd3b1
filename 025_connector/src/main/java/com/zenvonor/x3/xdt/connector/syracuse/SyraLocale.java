/*
 * Locale entry with a code and a description, read by JsonMapper.getLocales or built from a
 * JSONObject.
 */
package com.zenvonor.x3.xdt.connector.syracuse;

import com.ixvodex.util.json.JSONObject;

public class SyraLocale extends SyraResource {
	String code;
	String description;

	public SyraLocale() {
		super();
	}

	public SyraLocale(JSONObject o) {
		super();

		if (o == null) {
			return;
		}

		// The explicit null default keeps a missing key null.
		code = o.optString("code", null);
		description = o.optString("description", null);
	}

	public String getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}
}
