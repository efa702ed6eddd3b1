/*
 * Generic wrapper for the "$resources" array of a Syracuse list response; JsonMapper resolves it
 * once for each element type.
 */
package com.zenvonor.x3.xdt.connector.syracuse;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SyraResourceList<T> extends SyraObject {
	private List<T> resources;

	@JsonProperty("$resources")
	public List<T> getResources() {
		// When resources is absent this returns a new empty list each time, so anything added to
		// it is not kept.
		return resources == null ? new ArrayList<T>() : resources;
	}

	public List<T> getRawResources() {
		// Returns null when absent, so callers can tell a missing array from an empty one.
		return resources;
	}
}
