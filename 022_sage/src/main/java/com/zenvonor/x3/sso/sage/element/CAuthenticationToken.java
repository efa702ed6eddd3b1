/*
 * Holds an SSO authentication token read from XML: a token id, a subject carrying a user
 * principal, and a scope carrying validity bounds. fromXml walks the element's children and hands
 * nested UserPrincipale and Validity elements to their own parsers, creating those objects on
 * demand. The annotated getters describe the same structure to the annotation-driven serializer.
 * Email access goes through the subject's user principal, and isValidEntity checks the current
 * time against the scope's two bounds.
 */
package com.zenvonor.x3.sso.sage.element;

import com.zenvonor.x3.sso.sage.interfaces.ISsoIdentity;
import com.zenvonor.x3.xml.ann.IXMLElement;
import com.zenvonor.x3.xml.ann.IXMLElementObject;

import java.util.Calendar;
import java.util.TimeZone;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Only the root element carries a namespace; the child getters below declare an empty one.
 */
@IXMLElement(name = "AuthenticationToken", nameSpace = "http://sso.zenvonor.com")
public class CAuthenticationToken implements ISsoIdentity
{

	private String tokenId;
	/**
	 * Both start non-null so fromXml can fill them in place, but the setters may replace them with
	 * null, which isValidEntity checks for the scope.
	 */
	private CSubject subject = new CSubject();
	private CScope scope = new CScope();

	public CAuthenticationToken()
	{
		super();
	}

	/**
	 * Only element children count; text nodes are skipped, names match case-insensitively and
	 * unknown elements are ignored, so with repeated TokenId elements the last one's text wins.
	 */
	public void fromXml(Element aElement)
	{
		for (int i = 0; i < aElement.getChildNodes().getLength(); i++)
		{
			Node item = aElement.getChildNodes().item(i);
			if (item instanceof Element)
			{
				if (item.getNodeName().equalsIgnoreCase("TokenId"))
				{
					this.setTokenId(((Element) item).getTextContent());

				}
				else if (item.getNodeName().equalsIgnoreCase("Subject"))
				{
					if (aElement.getChildNodes().getLength() != 0)
					{
						for (int j = 0; j < item.getChildNodes().getLength(); j++)
						{
							Node itemUser = item.getChildNodes().item(j);
							// The principal is created on the first child node of Subject of any
							// kind, so whitespace alone still yields an empty principal, and each
							// UserPrincipale element parses into that same object.
							CUserPrincipale userPrincipale = this.subject.getUserPrincipale();
							if (this.subject.getUserPrincipale() == null)
							{
								userPrincipale = new CUserPrincipale();
								this.subject.setUserPrincipale(userPrincipale);
							}
							if (itemUser instanceof Element)
							{
								if (itemUser.getNodeName().equalsIgnoreCase("UserPrincipale"))
								{
									userPrincipale.fromXml((Element) itemUser);
								}
							}

						}
					}
				}
				else if (item.getNodeName().equalsIgnoreCase("Scope"))
				{
					if (aElement.getChildNodes().getLength() != 0)
					{
						for (int j = 0; j < item.getChildNodes().getLength(); j++)
						{
							Node itemUser = item.getChildNodes().item(j);
							// Same on-demand creation as for the principal, here for the scope's
							// validity.
							CValidity validity = this.scope.getValidity();
							if (validity == null)
							{
								validity = new CValidity();
								this.scope.setValidity(validity);
							}
							if (itemUser instanceof Element)
							{
								if (itemUser.getNodeName().equalsIgnoreCase("Validity"))
								{
									validity.fromXml((Element) itemUser);
								}
							}

						}
					}
				}
			}

		}
	}

	@IXMLElement(name = "TokenId", nameSpace = "")
	public String getTokenId()
	{
		return this.tokenId;
	}

	public void setTokenId(String tokenId)
	{
		this.tokenId = tokenId;
	}

	@IXMLElementObject(name = "Subject", nameSpace = "")
	public CSubject getSubject()
	{
		return this.subject;
	}

	@IXMLElementObject(name = "Scope", nameSpace = "")
	public CScope getScope()
	{
		return this.scope;
	}

	public void setSubject(CSubject subject)
	{
		this.subject = subject;
	}

	public void setScope(CScope scope)
	{
		this.scope = scope;
	}

	/**
	 * Both email accessors rely on the subject holding a user principal, which fromXml creates
	 * when Subject has child nodes.
	 */
	@Override
	public void setEmailAddress(String emailAddress)
	{
		this.subject.getUserPrincipale().setEmailAddress(emailAddress);

	}

	@Override
	public String getEmailAddress()
	{
		return this.subject.getUserPrincipale().getEmailAddress();

	}

	/**
	 * An exception anywhere below, such as a missing bound, a value with no T separator or a
	 * non-numeric field, is caught and turns into false.
	 */
	@Override
	public boolean isValidEntity()
	{
		try
		{
			if (this.scope == null || this.scope.getValidity() == null)
			{
				return false;
			}
			CValidity validity = this.scope.getValidity();
			String wValidAfter = validity.getNotValidAfter();
			Calendar wBefore = Calendar.getInstance();
			Calendar wAfter = Calendar.getInstance();
			Calendar now = Calendar.getInstance();
			String timeZone = null;
			// Only notValidAfter decides the zone, and that zone then applies to all three
			// calendars.
			if (wValidAfter.contains("T"))
			{
				timeZone = "ISO8601";
			}
			else if (wValidAfter.contains("Z"))
			{
				timeZone = "UTC";
			}
			wAfter.setTimeZone(TimeZone.getTimeZone(timeZone));
			wBefore.setTimeZone(TimeZone.getTimeZone(timeZone));
			now.setTimeZone(TimeZone.getTimeZone(timeZone));

			// Bounds are expected as yyyy-MM-ddTHH:mm:ss
			String[] wDateAfter = wValidAfter.split("T");

			// Each field overwrites a calendar that starts at the current instant; the month is
			// reduced by one because Calendar months start at zero, so "03" becomes 2, and a
			// seconds part such as "30Z" fails parseInt.
			String[] wDate = wDateAfter[0].split("-");
			wAfter.set(Calendar.YEAR, Integer.parseInt(wDate[0]));
			wAfter.set(Calendar.MONTH, Integer.parseInt(wDate[1]) - 1);
			wAfter.set(Calendar.DAY_OF_MONTH, Integer.parseInt(wDate[2]));
			wDate = wDateAfter[1].split(":");
			wAfter.set(Calendar.HOUR_OF_DAY, Integer.parseInt(wDate[0]));
			wAfter.set(Calendar.MINUTE, Integer.parseInt(wDate[1]));
			wAfter.set(Calendar.SECOND, Integer.parseInt(wDate[2]));
			String wvalidBefore = validity.getNotValidBefore();
			String[] wDateBefore = wvalidBefore.split("T");
			wDate = wDateBefore[0].split("-");
			wBefore.set(Calendar.YEAR, Integer.parseInt(wDate[0]));
			wBefore.set(Calendar.MONTH, Integer.parseInt(wDate[1]) - 1);
			wBefore.set(Calendar.DAY_OF_MONTH, Integer.parseInt(wDate[2]));
			wDate = wDateBefore[1].split(":");
			wBefore.set(Calendar.HOUR_OF_DAY, Integer.parseInt(wDate[0]));
			wBefore.set(Calendar.MINUTE, Integer.parseInt(wDate[1]));
			wBefore.set(Calendar.SECOND, Integer.parseInt(wDate[2]));
			System.out.println(wBefore.getTime().toString());
			System.out.println(wAfter.getTime().toString());
			System.out.println(now.getTime().toString());
			// Both comparisons are strict, so a current time equal to either bound counts as
			// invalid.
			return (now.before(wAfter) && now.after(wBefore));
		}
		catch (Exception e)
		{
			return false;
		}
	}
}
