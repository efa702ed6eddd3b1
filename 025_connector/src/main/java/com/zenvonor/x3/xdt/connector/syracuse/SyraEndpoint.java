/*
 * Endpoint resource giving the application, contract, dataset, protocol, server folder and a
 * useEtna flag. It is filled either by Jackson as the element type of JsonMapper.getEndpoints or
 * from a JSONObject by the second constructor.
 */
package com.zenvonor.x3.xdt.connector.syracuse;

import com.ixvodex.util.json.JSONObject;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SyraEndpoint extends SyraResource {
	String application;
	String contract;
	String dataset;
	String protocol;
	String x3ServerFolder;
	boolean useEtna;

	public String getApplication() {
		return application;
	}

	public String getContract() {
		return contract;
	}

	public String getDataset() {
		return dataset;
	}

	public String getProtocol() {
		return protocol;
	}

	public String getX3ServerFolder() {
		return x3ServerFolder;
	}

	public boolean getUseEtna() {
		return useEtna;
	}

	public SyraEndpoint() {
		super();
	}

	public SyraEndpoint(JSONObject o) {
		super();

		// A null object leaves the strings null and useEtna false.
		if (o == null) {
			return;
		}

		application = o.optString("application");
		contract = o.optString("contract");
		dataset = o.optString("dataset");
		protocol = o.optString("protocol");
		x3ServerFolder = o.optString("x3ServerFolder");
		useEtna = o.optBoolean("useEtna");
	}

	public String getFullPath() {
		// Joins three parts with slashes, for example "x3", "erp" and "SEED" give "x3/erp/SEED"; a
		// null part appears as "null".
		return application + "/" + contract + "/" + dataset;
	}
}
