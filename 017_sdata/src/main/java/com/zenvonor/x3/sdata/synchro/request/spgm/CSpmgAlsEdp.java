/*
 * Maps a single-endpoint subprogram call: action (6), alias (7), URL (8) and priority (9), on top
 * of the error fields of the abstract base. It exposes the endpoint and its priority through
 * IEndPoint.
 */
package com.zenvonor.x3.sdata.synchro.request.spgm;

import com.zenvonor.x3.shared.sdata.interfaces.spgm.IEndPoint;
import com.zenvonor.x3.xml.serializer.ann.spgm.X3Param;
import com.zenvonor.x3.xml.serializer.ann.spgm.X3Spgm;

@X3Spgm(traitement = "AJSSYNCA", subProg = "AJS_ALSEDP", version = 2)
public class CSpmgAlsEdp extends CSpgmAlsEdpAbs implements IEndPoint {

	private String action;
	private String alias;

	private String prio;

	private String url;

	@X3Param(id = "ACTION", paramNum = 6, size = 1, type = "STRU")
	public String getAction() {
		return action;
	}

	@Override
	@X3Param(id = "ALIAS", paramNum = 7, size = 3, type = "STRU")
	public String getAlias() {
		return alias;
	}

	/**
	 * Returns the raw URL as stored, without the default-endpoint substitution that the list class
	 * applies.
	 */
	@Override
	public String getEndpoint() {
		return getRawUrl();
	}
	/**
	 * The stored priority text is bound under the id "PORT" with type SHORT.
	 */
	@X3Param(id = "PORT", paramNum = 9, size = 3, type = "SHORT")
	public String getPrio() {
		return prio;
	}
	/**
	 * Integer.parseInt throws NumberFormatException if the priority text is null or not an
	 * integer.
	 */
	@Override
	public int getPriority() {
		return Integer.parseInt(getPrio());
	}
	
	@X3Param(id = "URL", paramNum = 8, size = 100, type = "STRU")
	public String getRawUrl() {
		return url;
	}

	@X3Param(id = "ACTION", paramNum = 6, size = 1, type = "STRU")
	public void setAction(String aAction) {
		action = aAction;
	}

	@X3Param(id = "ALIAS", paramNum = 7, size = 3, type = "STRU")
	public void setAlias(String alias) {
		this.alias = alias;
	}

	@X3Param(id = "PORT", paramNum = 9, size = 3, type = "SHORT")
	public void setPrio(String prio) {
		this.prio = prio;
	}

	@X3Param(id = "URL", paramNum = 8, size = 100, type = "STRU")
	public void setRawUrl(String url) {
		this.url = url;
	}

}
