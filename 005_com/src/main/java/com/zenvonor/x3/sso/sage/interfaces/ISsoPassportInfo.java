/*
 * Read-only contract exposing an operation name and a member id.
 */
package com.zenvonor.x3.sso.sage.interfaces;

public interface ISsoPassportInfo
{
  String getOperation();
  String getMemberId();
}
