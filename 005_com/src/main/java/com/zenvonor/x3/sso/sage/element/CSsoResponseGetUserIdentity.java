/*
 * Identity built from a user-identity response. It holds account fields as strings plus nested
 * passport info. The getters carry IXMLElement names for the reflective reader in CSsoResponse.
 * fromXml is a separate, direct path that reads only the Password and EmailAddress children.
 * isValidEntity does no time check.
 */
package com.zenvonor.x3.sso.sage.element;

import com.zenvonor.x3.sso.sage.interfaces.ISsoIdentity;
import com.zenvonor.x3.xml.ann.IXMLElement;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

@IXMLElement(name = "GetUserIdentityResponse", nameSpace = "")
public class CSsoResponseGetUserIdentity extends CSsoResponse implements ISsoIdentity{

	private String versionStamp;
	private String Id;
	private String dateCreate;
	private String emailAddress;
	private String name;
	private String password;
	private String accountPolicyName;
	private CSsoResponsePassportInfo passPortInfo;
	
	@IXMLElement(name = "VersionStamp", nameSpace = "")
	public String getVersionStamp() {
		return versionStamp;
	}


	public void setVersionStamp(String versionStamp) {
		this.versionStamp = versionStamp;
	}

	@IXMLElement(name = "Id", nameSpace = "")
	public String getId() {
		return Id;
	}

	
	public void setId(String id) {
		Id = id;
	}

	@IXMLElement(name = "DateCreate", nameSpace = "")
	public String getDateCreate() {
		return dateCreate;
	}

	
	public void setDateCreate(String dateCreate) {
		this.dateCreate = dateCreate;
	}

	public void setPassPortInfo(Element wElt){
		// The element must be stored before readResponse runs, because readResponse reads it back
		// through getElementFromResponse.
		passPortInfo = new CSsoResponsePassportInfo();
		passPortInfo.setElementFromResponse(wElt);
		passPortInfo.readResponse();
	}

	@Override
	@IXMLElement(name = "EmailAddress", nameSpace = "")
	public String getEmailAddress() {
		return emailAddress;
	}

	@Override
	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	@IXMLElement(name = "Name", nameSpace = "")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	@IXMLElement(name = "AccountPolicyName", nameSpace = "")
	public String getAccountPolicyName() {
		return accountPolicyName;
	}

	public void setAccountPolicyName(String accountPolicyName) {
		this.accountPolicyName = accountPolicyName;
	}


	@IXMLElement(name = "Password", nameSpace = "")
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Only direct children are read, with names matched regardless of case. Other fields stay
	 * unchanged, and when a name repeats, the last one wins.
	 */
	public  void fromXml(Element aElement){
		for(int i=0; i< aElement.getChildNodes().getLength();i++)
		{
			Node item = aElement.getChildNodes().item(i);
			if(item instanceof Element){
				if(item.getNodeName().equalsIgnoreCase("Password"))
					setPassword(((Element)item).getTextContent());
				else if(item.getNodeName().equalsIgnoreCase("EmailAddress"))
					setEmailAddress(((Element)item).getTextContent());
			}
		}
	}
	@Override
	public boolean isValidEntity(){
		// Always true; this response carries no validity window to check.
		return true;
	}
	
}
