/*
 * Runs a subprogram call. execute serializes the held object to a DOM element and sends it, with
 * this request, through the SData comm service obtained from getX3Context(). It then unserializes
 * the reply's parameter table onto the held object, stores the result back in the field and
 * returns it. The user, password and pool getters return null, their setters store nothing, and
 * findTrtCode returns null.
 */
package com.zenvonor.x3.comm.sdata.request;

import com.ixvodex.x3.comm.client.ixvodex.CIxvodexReply;
import com.ixvodex.x3.comm.util.CCommException;
import com.zenvonor.x3.shared.bundles.annotation.X3Context;
import com.zenvonor.x3.shared.sdata.interfaces.ISDataContext;
import com.zenvonor.x3.shared.sdata.interfaces.request.ISDataX3RequestSpgm;
import com.zenvonor.x3.shared.sdata.interfaces.services.IServiceCommSData;
import com.zenvonor.x3.xml.serializer.CXSerialiserSpgmDefault;

import org.w3c.dom.Element;

public class CSDataX3RequestSpgm extends CSDataX3Request implements ISDataX3RequestSpgm {

	private Object pSerializableObject;
	private CXSerialiserSpgmDefault pSerialiser = CXSerialiserSpgmDefault.getSerialize();

	public CSDataX3RequestSpgm(Object aSerialisableObject) {
		pSerializableObject = aSerialisableObject;
	}

	public Object execute() throws Exception {
		IServiceCommSData wCommSData = getX3Context().getCommSDataService();
		Element serialisedElement = pSerialiser.serialize(pSerializableObject);
		CIxvodexReply wReply = wCommSData.execRequest(this, serialisedElement);
		// Any one of these raises CCommException with code 50 before unserializing: a reply that
		// is not ok, no subprogram result, or a null or empty parameter table. In those cases the
		// field is not reassigned.
		if (!wReply.isOk() || (wReply.getIxvodexSpgmResult() == null) || wReply.getIxvodexSpgmResult().getTblParam() == null || wReply.getIxvodexSpgmResult().getTblParam().size()==0) {
			throw new CCommException(50, "Erreur while send Request status notOk");
		}
		pSerializableObject = pSerialiser.unSerialize(wReply.getIxvodexSpgmResult().getTblParam(), pSerializableObject);
		return pSerializableObject;
	}

	public String getUser() {
		return null;
	}

	public String getPassword() {
		return null;
	}

	public String getPoolId() {
		return null;
	}

	public String getPoolAlias() {
		return null;
	}

	public void setUser(String aUSer) {
	}

	public void setPassword(String apass) {
	}

	public void setPoolId(String aPoolId) {
	}

	public void setPoolAlias(String aPoolAlias) {
	}

	@Override
	protected String findTrtCode() {
		return null;
	}

	@Override
	@X3Context
	public ISDataContext getX3Context() {
		return null;
	}
}
