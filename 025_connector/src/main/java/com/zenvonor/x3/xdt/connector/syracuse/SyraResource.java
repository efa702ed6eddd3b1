/*
 * Adds the "$uuid", "$key" and "$etag" identity fields that each Syracuse resource type inherits.
 */
package com.zenvonor.x3.xdt.connector.syracuse;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SyraResource extends SyraObject {
	@JsonProperty("$uuid")
	String uuid;
	@JsonProperty("$key")
	String key;
	@JsonProperty("$etag")
	String etag;

	public String getUuid() {
		return uuid;
	}

	public String getKey() {
		return key;
	}

	public String getEtag() {
		return etag;
	}
}
