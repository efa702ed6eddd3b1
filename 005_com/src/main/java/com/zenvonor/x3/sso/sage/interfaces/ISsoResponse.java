/*
 * Empty marker interface that the identity and identity-list responses extend as a common type.
 */
package com.zenvonor.x3.sso.sage.interfaces;

public interface ISsoResponse
{
}
