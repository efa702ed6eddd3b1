/*
 * Response contract exposing a list of identities and their total, given as a string.
 */
package com.zenvonor.x3.sso.sage.interfaces;

import java.util.List;

public interface ISsoListIdentity extends ISsoResponse
{
	String getTotal();
	List<ISsoIdentity> getListIdentity();
}
