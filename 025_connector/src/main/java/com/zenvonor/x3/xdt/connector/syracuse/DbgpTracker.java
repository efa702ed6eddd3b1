/*
 * Activity-tracking details read by Jackson from the "$trackingId" and "$pollingMillis" JSON
 * properties; unknown properties are ignored.
 */
package com.zenvonor.x3.xdt.connector.syracuse;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DbgpTracker {
	@JsonProperty("$trackingId")
	String trackingId;
	@JsonProperty("$pollingMillis")
	int pollingMillis;

	public String getTrackingId() {
		return trackingId;
	}

	public int getPollingMillis() {
		return pollingMillis;
	}
}
