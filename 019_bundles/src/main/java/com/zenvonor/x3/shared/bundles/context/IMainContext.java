/*
 * Core context contract exposing configuration, resources, messages, tracer, install data path and
 * localized resources on top of the bundle-context and injection operations of IDefaultContext.
 * Its @X3ContextDescr string points at CMainContext.
 */
package com.zenvonor.x3.shared.bundles.context;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CResources;
import com.zenvonor.x3.shared.bundles.annotation.X3ContextDescr;
import com.zenvonor.x3.shared.bundles.services.IServiceConfig;
import com.zenvonor.x3.shared.bundles.services.IServiceMessage;
import com.zenvonor.x3.shared.bundles.services.IServiceResources;

@X3ContextDescr(implementation = "com.zenvonor.x3.shared.bundles.context.CMainContext")
public interface IMainContext extends IDefaultContext{


	public IServiceConfig getServiceConfig();

	public IServiceResources getServiceResource();

	public IServiceMessage getServiceMessage();

	public ITracer getTracer();

	public String getInstallDataPath();

	public CResources getRessources();
}
