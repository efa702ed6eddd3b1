/*
 * Maps the endpoint list returned by one subprogram call. Alias, raw URL and priority are parallel
 * lists, and index i in each describes the same endpoint. The raw list may hold the configured
 * default-endpoint value, and the url view replaces that value with the endpoint given to the
 * constructor. setUrl performs the reverse mapping when writing.
 */
package com.zenvonor.x3.sdata.synchro.request.spgm;

import com.zenvonor.x3.shared.bundles.annotation.X3Context;
import com.zenvonor.x3.shared.sdata.interfaces.ISDataContext;
import com.zenvonor.x3.shared.sdata.interfaces.spgm.IEndPointList;
import com.zenvonor.x3.xml.serializer.ann.spgm.X3ParamCollection;
import com.zenvonor.x3.xml.serializer.ann.spgm.X3Spgm;

import java.util.ArrayList;
import java.util.List;

@X3Spgm(traitement = "AJSSYNCA", subProg = "AJS_ALSEDPLST", version = 2)
public class CSpgmAlsEdpLst extends CSpgmAlsEdpAbs implements IEndPointList {
	/**
	 * Key of the service-config property that holds the default-endpoint value.
	 */
	private static final String DEAFULTENDPOINT = "runtime.bundle_sdata.default.endpoint";
	private List<String> alias = new ArrayList<String>();
	private final String currentEndpoint;
	private List<String> prio = new ArrayList<String>();

	private List<String> rawUrl = new ArrayList<String>();

	private final List<String> url = new ArrayList<String>();

	public CSpgmAlsEdpLst(String aEndPoint) {
		currentEndpoint = aEndPoint;
	}

	@Override
	@X3ParamCollection(javaType = "String", dim = "10", id = "ALIAS", paramNum = 6, size = 3, type = "STRU")
	public List<String> getAlias() {
		return alias;
	}

	@Override
	public String getAliasFromUrl(String aUrl) {

		List<String> aListOfUrl = getUrl();
		for (int i = 0; i < aListOfUrl.size(); i++) {
			String url = aListOfUrl.get(i);
			if (url != null && url.length() != 0 && aUrl.contains(url)) {
				return alias.get(i);
			}
		}
		return null;

	}

	/**
	 * The dimension names getAlias, so the length of this list follows the alias list.
	 */
	@Override
	@X3ParamCollection(javaType = "String", dim = "getAlias", id = "PRIO", paramNum = 8, size = 1, type = "SHORT")
	public List<String> getPrio() {
		return prio;
	}

	@Override
	@X3ParamCollection(javaType = "String", dim = "getAlias", id = "URL", paramNum = 7, size = 100, type = "STRU")
	public List<String> getRawUrl() {
		return rawUrl;
	}

	/**
	 * The cached view is rebuilt from rawUrl only when the two sizes differ. Only the first
	 * occurrence of the default value is replaced, and the match is case-sensitive.
	 */
	@Override
	public List<String> getUrl() {
		if (url.size() != rawUrl.size()) {
			url.clear();
			url.addAll(rawUrl);
		}
		// the configured default endpoint stands for the current endpoint
		String wEndPointDefault = getX3Context().getServiceConfig().getProperty(DEAFULTENDPOINT);
		if (url.contains(wEndPointDefault)) {
			int index = url.indexOf(wEndPointDefault);
			url.set(index, currentEndpoint);
		}
		return url;
	}

	/**
	 * Unlike getUrl, this method compares the raw URL with the default value while ignoring case.
	 */
	@Override
	public String getUrlFromAlias(String aAlias) {
		int index = alias.indexOf(aAlias);
		String aHttpCurrentAliasDefault = getX3Context().getServiceConfig().getProperty(DEAFULTENDPOINT);
		if (index != -1) {
			String aUrl = rawUrl.get(index);
			if (aUrl.equalsIgnoreCase(aHttpCurrentAliasDefault))
				aUrl = currentEndpoint;
			return aUrl;
		}
		return null;
	}

	/**
	 * Annotated as the context accessor. getUrl, getUrlFromAlias and setUrl read the
	 * default-endpoint property through it.
	 */
	@X3Context
	public ISDataContext getX3Context() {
		return null;
	}
	public void setAlias(List<String> alias) {
		this.alias = alias;
	}

	public void setPrio(List<String> prio) {
		this.prio = prio;
	}

	public void setRawUrl(List<String> url) {
		this.rawUrl = url;
	}

	public void setUrl(List<String> listUrl) {
		this.rawUrl.clear();
		this.url.clear();
		this.url.addAll(listUrl);
		this.rawUrl.addAll(url);
		String wEndPointDefault = getX3Context().getServiceConfig().getProperty(DEAFULTENDPOINT);
		if (this.rawUrl.contains(currentEndpoint)) {
			int index = this.rawUrl.indexOf(currentEndpoint);
			this.rawUrl.set(index, wEndPointDefault);
		}
	}

	/**
	 * Counts only non-null, non-empty raw URLs, so blank slots of the dimension-10 array are not
	 * counted.
	 */
	@Override
	public int size() {
		int nb =0;
		for(String url:this.rawUrl) {
			if(url!=null && url.length()!=0)
				nb++;
		}
		return nb;
	}

}
