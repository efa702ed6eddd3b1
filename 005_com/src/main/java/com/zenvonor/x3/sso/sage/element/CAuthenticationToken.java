/*
 * Token identity holding a token id, the subject's user principal email and a validity window.
 * fromXml walks the root's direct children and matches names without regard to case. TokenId sets
 * the id, UserPrincipal elements under Subject fill the principal, and Validity elements under
 * Scope fill the window. The existing subject and scope objects are filled in place, and a
 * principal or validity is created only when one is null. isValidEntity parses the window and is
 * true only when the current time lies strictly inside it.
 */
package com.zenvonor.x3.sso.sage.element;

import com.zenvonor.x3.sso.sage.interfaces.ISsoIdentity;
import com.zenvonor.x3.xml.ann.IXMLElement;
import com.zenvonor.x3.xml.ann.IXMLElementObject;

import java.util.Calendar;
import java.util.TimeZone;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

@IXMLElement(name = "AuthenticationToken", nameSpace = "http://sso.zenvonor.com")
public class CAuthenticationToken implements ISsoIdentity{
	private  String tokenId;
	/**
	 * Subject and scope start non-null with empty children, so email and validity lookups on a
	 * fresh token find null values instead of throwing.
	 */
	private  CSubject subject = new CSubject();
	private  CScope scope = new CScope();
	public  void fromXml(Element aElement){
		for(int i=0; i< aElement.getChildNodes().getLength();i++)
		{
			Node item = aElement.getChildNodes().item(i);
			if(item instanceof Element){
				if(item.getNodeName().equalsIgnoreCase("TokenId"))
					setTokenId(((Element)item).getTextContent());
				else if(item.getNodeName().equalsIgnoreCase("Subject")){
					if(aElement.getChildNodes().getLength()==0)
						continue;
					for(int j=0;j<item.getChildNodes().getLength();j++){
						Node itemUser = item.getChildNodes().item(j);
						// A principal is created before the child is checked to be an element, so
						// a Subject holding only text still gets an empty principal.
						CUserPrincipale userPrincipale = subject.getUserPrincipale();
						if(subject.getUserPrincipale()==null){
							userPrincipale = new CUserPrincipale();
							subject.setUserPrincipale(userPrincipale);
						}
						if(itemUser instanceof Element){
							if(itemUser.getNodeName().equalsIgnoreCase("UserPrincipal")){
								userPrincipale.fromXml((Element) itemUser);
							}
						}
					}
				}
				else if(item.getNodeName().equalsIgnoreCase("Scope")){
					if(aElement.getChildNodes().getLength()==0)
						continue;
					for(int j=0;j<item.getChildNodes().getLength();j++){
						Node itemUser = item.getChildNodes().item(j);
						// Validity is created the same way, even when Scope has no Validity
						// element.
						CValidity validity = scope.getValidity();
						if(validity==null){
							validity = new CValidity();
							scope.setValidity(validity);
						}
						if(itemUser instanceof Element){
							if(itemUser.getNodeName().equalsIgnoreCase("Validity")){
								validity.fromXml((Element) itemUser);
							}
						}
					}
					
				}
			}
		}
	}
	@IXMLElement(name = "TokenId",nameSpace="")
	public String getTokenId() {
		return tokenId;
	}
	public void setTokenId(String tokenId) {
		this.tokenId = tokenId;
	}
	@IXMLElementObject(name = "Subject", nameSpace = "")
	public CSubject getSubject() {
		return subject;
	}
	@IXMLElementObject(name = "Scope", nameSpace = "")
	public CScope getScope() {
		return scope;
	}

	public void setSubject(CSubject subject) {
		this.subject = subject;
	}

	public void setScope(CScope scope) {
		this.scope = scope;
	}

	@Override
	public void setEmailAddress(String a) {
		// This needs the subject to have a principal; a subject set without one throws
		// NullPointerException.
		subject.getUserPrincipale().setEmailAddress(a); 
	}
	@Override
	public String getEmailAddress() {
		
		return subject.getUserPrincipale().getEmailAddress();
	}
	@Override
	public boolean isValidEntity(){
		try {
			// A missing scope or validity counts as invalid, not as an error.
			if (scope == null || scope.getValidity() ==null) return false;
			CValidity validity = scope.getValidity();
			String wValidAfter = validity.getNotValidAfter();
			  // Each calendar starts at the current instant, so fields not set below, such as
			  // milliseconds, keep their current values.
			  Calendar wBefore = Calendar.getInstance();
			  Calendar wAfter = Calendar.getInstance();
			  Calendar now = Calendar.getInstance();
			  String timeZone = null;
				  // Only the NotValidAfter string picks the zone, and that zone is applied to all
				  // three calendars; with neither T nor Z they keep the default zone.
				  if (wValidAfter.contains("T")){
				  timeZone = "ISO8601";		
				 }
			  else if (wValidAfter.contains("Z")){
				  timeZone = "UTC";
			  }
			  if (timeZone!=null){
				  wAfter.setTimeZone(TimeZone.getTimeZone(timeZone));
				  wBefore.setTimeZone(TimeZone.getTimeZone(timeZone));
				  now.setTimeZone(TimeZone.getTimeZone(timeZone));
			  }
			  // The text is expected as date "T" time, with the date split on "-" and the time on
			  // ":". A month field of 07 becomes Calendar index 6 because Calendar counts months
			  // from zero.
			  String[] wDateAfter = wValidAfter.split("T");
			  String [] wDate = wDateAfter[0].split("-");
			  // A string without "T" or with non-numeric parts throws, and the catch below turns
			  // that into false.
			  wAfter.set(Calendar.YEAR, Integer.parseInt(wDate[0]));
			  wAfter.set(Calendar.MONTH, Integer.parseInt(wDate[1])-1);
			  wAfter.set(Calendar.DAY_OF_MONTH, Integer.parseInt(wDate[2]));
			  wDate = wDateAfter[1].split(":");
			  wAfter.set(Calendar.HOUR_OF_DAY, Integer.parseInt(wDate[0]));
			  wAfter.set(Calendar.MINUTE, Integer.parseInt(wDate[1]));
			  wAfter.set(Calendar.SECOND, Integer.parseInt(wDate[2]));
			  
			  /**** Test la date actuel est enter validBefore et ValidAfter *****/
			  String wvalidBefore = validity.getNotValidBefore();
			  String[] wDateBefore = wvalidBefore.split("T");
			  wDate = wDateBefore[0].split("-");
			  wBefore.set(Calendar.YEAR, Integer.parseInt(wDate[0]));
			  wBefore.set(Calendar.MONTH, Integer.parseInt(wDate[1])-1);
			  wBefore.set(Calendar.DAY_OF_MONTH, Integer.parseInt(wDate[2]));
			  wDate = wDateBefore[1].split(":");
			  wBefore.set(Calendar.HOUR_OF_DAY, Integer.parseInt(wDate[0]));
			  wBefore.set(Calendar.MINUTE, Integer.parseInt(wDate[1])-1);
			  wBefore.set(Calendar.SECOND, Integer.parseInt(wDate[2]));
			  System.out.println(wBefore.getTime().toString());
			  System.out.println(wAfter.getTime().toString());
			  System.out.println(now.getTime().toString());
			  // Both comparisons are strict, so an instant equal to either bound is not valid.
			  return now.before(wAfter) && now.after(wBefore);
		} catch (Exception e) {
			return false;
		}

	}
}
