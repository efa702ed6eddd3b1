/*
 * Base for supplying credentials; both methods return null unless a subclass overrides them.
 */
package com.zenvonor.x3.xdt.common.core.http;

import com.zenvonor.x3.xdt.common.core.connector.Credentials;

public abstract class X3AuthenticationHandler {

	public Credentials getCredentials() { return null; }
	public Credentials requestCredentials() { return null; }

}
