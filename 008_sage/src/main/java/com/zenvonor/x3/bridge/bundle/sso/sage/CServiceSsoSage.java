/*
 * Exposes the IServiceSSoSage operations by forwarding each one to an SSO client built on first
 * use from three configuration properties and the install tool path. Every delegating method goes
 * through getSsoSageClient, so whichever is called first triggers construction and later calls
 * reuse the cached client. initService and endService do nothing here.
 */
package com.zenvonor.x3.bridge.bundle.sso.sage;

import com.zenvonor.x3.shared.bundles.CServiceBase;
import com.zenvonor.x3.shared.bundles.annotation.X3Context;
import com.zenvonor.x3.shared.bundles.context.ICommContext;
import com.zenvonor.x3.shared.bundles.services.IServiceConfig;
import com.zenvonor.x3.sso.sage.CSsoSageFactory;
import com.zenvonor.x3.sso.sage.interfaces.ISsoIdentity;
import com.zenvonor.x3.sso.sage.interfaces.ISsoResponse;
import com.zenvonor.x3.sso.sage.interfaces.ISsoSageClient;

import java.security.PrivateKey;
import java.security.PublicKey;

import org.w3c.dom.Element;

public class CServiceSsoSage extends CServiceBase implements IServiceSSoSage
{
	/**
	 * Configuration keys read only when the client is first built: the key, its type, and the
	 * switch for XML signature validation.
	 */
	private static String		PUBLIC_KEY_NAME		= "sso.sage.publickey";
	private static String		PUBLIC_KEY_TYPE		= "sso.sage.publickey.type";
	private static String		PUBLIC_KEY_VALIDATE	= "sso.sage.xmldsig.validate.on";
	private ISsoSageClient		pClientSSO;

	public CServiceSsoSage()
	{
		super("");
	}

	@Override
	public void endService() throws Exception
	{}

	/**
	 * Lazily builds the SSO client from the service configuration.
	 */
	public ISsoSageClient getSsoSageClient()
	{
		// Built once and then reused, so configuration changes after the first call are not picked
		// up by this instance.
		if(pClientSSO == null)
		{
			final IServiceConfig wConfig = this.getX3Context().getServiceConfig();
			final String publicKey = wConfig.getProperty(PUBLIC_KEY_NAME);
			final String wType = wConfig.getProperty(PUBLIC_KEY_TYPE);
			final String validate = wConfig.getProperty(PUBLIC_KEY_VALIDATE);
			// Validation is enabled only when the property equals "on" ignoring case: "ON" gives
			// true, while "yes" or a missing property gives false.
			pClientSSO = CSsoSageFactory.getSsoSageClient(wConfig.getInstallToolPath(), publicKey, wType, "on".equalsIgnoreCase(validate));
		}
		return pClientSSO;
	}

	@X3Context
	public ICommContext getX3Context()
	{
		return null;
	}

	@Override
	public void initService() throws Exception
	{}

	@Override
	public ISsoIdentity getEmptyUserIdentity()
	{
		return this.getSsoSageClient().getEmptyUserIdentity();
	}

	@Override
	public PrivateKey getPrivateTestKey()
	{
		return this.getSsoSageClient().getPrivateTestKey();
	}

	@Override
	public PublicKey getPublicKey()
	{
		return this.getSsoSageClient().getPublicKey();
	}

	@Override
	public PublicKey getPublicTestKey()
	{
		return this.getSsoSageClient().getPublicTestKey();
	}

	@Override
	public ISsoIdentity getUserIdentity(Element aToken) throws Exception
	{
		return this.getSsoSageClient().getUserIdentity(aToken);
	}

	@Override
	public ISsoIdentity getUserIdentity(String aToken) throws Exception
	{
		return this.getSsoSageClient().getUserIdentity(aToken);
	}

	@Override
	public Element serialised(ISsoResponse aObject) throws Exception
	{
		return this.getSsoSageClient().serialised(aObject);
	}

	@Override
	public String getId()
	{
		return null;
	}
}
