/*
 * Context type that the X3ContextDescr annotation maps to CSDataContext. It gives access to the
 * comm, contract, server and synchro SData services and the resource manager. It also builds error
 * content and exposes the log level and a trace buffer.
 */
package com.zenvonor.x3.shared.sdata.interfaces;

import com.zenvonor.x3.shared.bundles.annotation.X3ContextDescr;
import com.zenvonor.x3.shared.bundles.context.ICommContext;
import com.zenvonor.x3.shared.bundles.services.IServiceResourceManager;
import com.zenvonor.x3.shared.sdata.interfaces.services.IServiceCommSData;
import com.zenvonor.x3.shared.sdata.interfaces.services.IServiceContractSData;
import com.zenvonor.x3.shared.sdata.interfaces.services.IServiceServerSData;
import com.zenvonor.x3.shared.sdata.interfaces.services.IServiceSynchroSData;

@X3ContextDescr(implementation = "com.zenvonor.x3.shared.sdata.util.CSDataContext")
public interface ISDataContext extends ICommContext {

	/**
	 * CommResourceManager
	 * 
	 * @return
	 */
	IServiceResourceManager getCommResourceManagerService();

	/**
	 * Comm Service SDATA
	 * 
	 * @return
	 */
	IServiceCommSData getCommSDataService();

	/**
	 * ContractSData
	 * 
	 * @return
	 */
	IServiceContractSData getContractService();

	IContent getDefaultErrorMessage();

	/**
	 * Builds IContent for the given throwable, while getDefaultErrorMessage takes no argument.
	 */
	IContent getErrorMessage(Throwable wThrowable);

	String getLogLevel();

	/**
	 * ServerSData
	 * 
	 * @return
	 */
	IServiceServerSData getServerSDataService();

	/**
	 * Synchro.Service
	 * 
	 * @return
	 */
	IServiceSynchroSData getSynchroService();

	/**
	 * Trace spgm of the CAdapter
	 */
	void SDataLog(IContractAdapter aContractAdpater, String pText);

	String getBufferTracer();
}
