/*
 * Bundle start creates one CServiceSsoSage, keeps it in a static field and initialises it; bundle
 * stop ends that same instance, so doStart must run first.
 */
package com.zenvonor.x3.bridge.bundle.sso.sage;

import com.zenvonor.x3.shared.bundles.CActivatorBase2;

import org.osgi.framework.BundleContext;

public class CActivator extends CActivatorBase2
{
	private static CServiceSsoSage wSsoServiceSsoSage;

	@Override
	public void doStart(final BundleContext aBundleContext) throws Exception
	{
		wSsoServiceSsoSage = new CServiceSsoSage();
		wSsoServiceSsoSage.initService();

	}

	@Override
	public void doStop(BundleContext aBundleContext) throws Exception
	{
		wSsoServiceSsoSage.endService();
	}
}
