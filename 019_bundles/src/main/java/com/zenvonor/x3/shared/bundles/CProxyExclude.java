package com.zenvonor.x3.shared.bundles;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.util.CStringFacilities;

import java.net.URL;

/**
 * Description of class CProxyExclude :<br>
 * servers to access without proxy (JSEE5)<br>
 * <code>
 *   -Dhttp.nonProxyHosts=xxx.xxx.xxx.xxx
 * </code>
 * <p>
 *
 */
class CProxyExclude extends CObjectBase
  {
  private static final String LIB_FQHN  = "isFQHN";
  private static final String LIB_HOST  = "Host";
  private static final String LIB_NUM   = "isNumeric";
  private static final String LIB_REGX  = "isRegExp";
  private static final String LIB_SHORT = "ShortHost";

  // members
  private String pHost;
  private boolean pIsFQHN;
  private boolean pIsNumeric;
  private boolean pIsRegExp;
  private String pShortHost;

  // -- Construction

  CProxyExclude(String aHost) throws Exception
    {super();

    pHost     = aHost;
    pIsRegExp = testIsRegExp(aHost);
    pIsNumeric= !pIsRegExp && testIsNumeric(aHost);
    pIsFQHN   = !pIsRegExp && !pIsNumeric && testIsFQHN(aHost);

    calcShortHost();
    }

  // -- Transformation to string

  /**
   * To describe encapsulated info in StringBuilder.
   *
   * @param aSB
   * @return
   * @see com.zenvonor.x3.shared.bundles.CObjectBase#addDescrInSB(java.lang.StringBuilder)
   */
  @Override
  public StringBuilder addDescrInSB(StringBuilder aSB)
    {

    CStringFacilities.addInStringDescr(aSB,LIB_HOST,pHost);
    CStringFacilities.addInStringDescr(aSB,LIB_REGX,isRegExp());
    CStringFacilities.addInStringDescr(aSB,LIB_FQHN,isFQHN());
    CStringFacilities.addInStringDescr(aSB,LIB_NUM,isNumeric());
    if(hasExcludedHost()) CStringFacilities.addInStringDescr(aSB,LIB_SHORT,pShortHost);
    return aSB;
    }

  /**
   * To describe encapsulated info in CTraceBuffer.
   *
   * @param aTB
   * @return
   * @see com.zenvonor.x3.shared.bundles.CObjectBase#addDescrInTB(com.ixvodex.tracecli.CTraceBuffer)
   */
  @Override
  public CTraceBuffer addDescrInTB(CTraceBuffer aTB)
    {
    aTB.appendDescr(LIB_HOST,pHost);
    aTB.appendDescr(LIB_REGX,isRegExp());
    aTB.appendDescr(LIB_FQHN,isFQHN());
    aTB.appendDescr(LIB_NUM,isNumeric());
    if(hasExcludedHost()) aTB.appendDescr(LIB_SHORT,pShortHost);
    return aTB;
    }

  private void calcShortHost()
    {
    if(pIsRegExp)
      {
      // A regexp has no short host, so hasExcludedHost stays false and no ShortHost is described.
      pShortHost= null;
      }
    else if(pIsNumeric)
      {
      pShortHost= pHost;
      }
    else if(pIsFQHN)
      {
      // The short host is the first label of the name, e.g. "srv.corp.net" gives "srv", so an
      // unqualified URL host can still match.
      pShortHost= pHost.substring(0,pHost.indexOf('.'));
      }
    else pShortHost= pHost;
    }

  // -- Accessors internal helpers

  private boolean hasExcludedHost()
    {
    return pShortHost != null;
    }

  // -- Accessors

  boolean isFQHN()
    {
    return pIsFQHN;
    }

  boolean isNumeric()
    {
    return pIsNumeric;
    }

  boolean isRegExp()
    {
    return pIsRegExp;
    }

  // -- match

  boolean matches(URL aURL)
    {
    // String.matches must match the whole host, not just a part of it.
    if(isRegExp()) return aURL.getHost().matches(pHost.startsWith("*") ? "." + pHost : pHost);
    // A URL host without a domain is compared with the short form of the entry. Qualified or
    // numeric URL hosts must equal the entry exactly.
    if(!testIsFQHN(aURL.getHost()) && hasExcludedHost()) return aURL.getHost().equals(pShortHost);
    return aURL.getHost().equals(pHost);
    }

  // -- Tests

  /**
   * Check if aHost is an FQHN (Full Qualified Host Name).
   *
   * @param aHost
   * @return true if it is.
   */
  private boolean testIsFQHN(String aHost)
    {
    if(aHost==null) return false;
    if(aHost.indexOf('.')==-1) return false;

    return !testIsNumeric(aHost);
    }

  /**
   * Check if aHost is a numerical adress (7 to 15 chars, only digits and dots).
   *
   * @param aHost
   * @return true if it is.
   */
  private boolean testIsNumeric(String aHost)
    {
    if(aHost==null) return false;
    if(aHost.indexOf('.')==-1) return false;

    int wLen= aHost.length();
    if(wLen<7 || wLen>15) return false;

    for(int wI=0;wI<wLen;wI++)
      {
      char wChar= aHost.charAt(wI);
      if(!Character.isDigit(wChar) && wChar!='.') return false;
      }
    return true;
    }

  private boolean testIsRegExp(String aExclude)
    {
    if (aExclude == null) return false;
    int wLen= aExclude.length();
    for (int wI=0;wI<wLen;wI++)
      {
      char wChar= aExclude.charAt(wI);
      // Letters and digits follow Character rules, so non-ASCII letters do not by themselves make
      // the host a regexp. A hyphen does.
      if (!Character.isLetterOrDigit(wChar) && wChar!= '.') return true;
      }
    return false;
    }

  /**
   *
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString()
    {
    return toStringDescr();
    }
  }
