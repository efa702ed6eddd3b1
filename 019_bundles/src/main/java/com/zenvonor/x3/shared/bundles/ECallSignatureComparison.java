/*
 * Two-value switch; each is-method is an identity test against one constant.
 */
package com.zenvonor.x3.shared.bundles;

public enum ECallSignatureComparison
{
  ACCEPTOBJECT,
  DONTACCEPTOBJECT;
  public boolean isAcceptObject() { return this == ACCEPTOBJECT; }
  public boolean isDontAcceptObject() { return this == DONTACCEPTOBJECT; }
}
