/*
 * Base of the Syracuse JSON types. It carries the list of diagnostics bound to the "$diagnoses"
 * property.
 */
package com.zenvonor.x3.xdt.connector.syracuse;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SyraObject {
	private List<SyraDiagnosis> diagnoses;

	@JsonProperty("$diagnoses")
	public List<SyraDiagnosis> getDiagnoses() {
		// Returns the field as it is, with no empty-list fallback, so it can be null.
		return diagnoses;
	}
}
