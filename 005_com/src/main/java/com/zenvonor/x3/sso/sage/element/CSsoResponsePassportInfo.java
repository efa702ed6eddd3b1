/*
 * Passport part of a user-identity response, holding an operation and a member id. It is filled by
 * calling setElementFromResponse and then readResponse, as setPassPortInfo does.
 */
package com.zenvonor.x3.sso.sage.element;

import com.zenvonor.x3.sso.sage.interfaces.ISsoPassportInfo;
import com.zenvonor.x3.xml.ann.IXMLElement;

@IXMLElement(name = "PassportInfo", nameSpace = "")
public class CSsoResponsePassportInfo extends CSsoResponse implements ISsoPassportInfo {

	private String operation;
	private String memberId;
	
	@Override
	@IXMLElement(name = "Operation", nameSpace = "")
	public String getOperation() {
		return operation;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	@Override
	@IXMLElement(name = "MemberId", nameSpace = "")
	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	
}
