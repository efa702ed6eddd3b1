/*
 * Holds the namespace URI constant shared by request types that implement it.
 */
package com.zenvonor.x3.sso.sage.interfaces;

public interface ISsoRequest
{
  public final static String SSO_NAMESPACE = "http://sso.zenvonor.com";
}
