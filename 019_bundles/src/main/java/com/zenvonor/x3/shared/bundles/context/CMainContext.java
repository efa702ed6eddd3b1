/*
 * Base context holding trace, configuration, console, message and resource services in public
 * @AutoInstance fields that CDefaultContext fills by reflection. Getters return the fields
 * directly, while getInstallDataPath, getTracer and getRessources call into the injected services,
 * so they throw NullPointerException if called before injection.
 */
package com.zenvonor.x3.shared.bundles.context;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CResources;
import com.zenvonor.x3.shared.bundles.annotation.AutoInstance;
import com.zenvonor.x3.shared.bundles.services.IServiceConfig;
import com.zenvonor.x3.shared.bundles.services.IServiceConsole;
import com.zenvonor.x3.shared.bundles.services.IServiceMessage;
import com.zenvonor.x3.shared.bundles.services.IServiceResources;
import com.zenvonor.x3.shared.bundles.services.IServiceTrace;

public class CMainContext extends CDefaultContext implements IMainContext {

	@AutoInstance
	public IServiceTrace pTrace;

	@AutoInstance
	public IServiceConfig pConfig;

	@AutoInstance
	public IServiceConsole pConsole;

	@AutoInstance
	public IServiceMessage pMessage;

	@AutoInstance
	public IServiceResources pResource;


	@Override
	public String getInstallDataPath() {
		return pConfig.getInstallDataPath();
	}
	@Override
	public IServiceConfig getServiceConfig(){
        return pConfig;
	}
	@Override
	public IServiceMessage getServiceMessage() {
		return pMessage;
	}
	@Override
	public IServiceResources getServiceResource() {
		return pResource;
	}

	public IServiceTrace getServiceTrace(){
		return pTrace;
	}
	@Override
	public ITracer getTracer() {
		return pTrace.getDefaultTracer();
	}
	@Override
	public CResources getRessources() {
		// Resources are looked up for the install language read from the config service, so both
		// pConfig and pResource must already be set.
		return pResource.getResources(pConfig.getInstallLang());
	}
}
