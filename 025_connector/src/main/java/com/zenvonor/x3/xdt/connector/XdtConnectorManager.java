/*
 * A single shared manager that creates connectors for connection configurations and offers helpers
 * built on them. createConnector picks the implementation from the config scheme and returns one
 * shared fake connector whenever creation throws, so callers always get a connector object. The
 * static helpers each create a short-lived connector, query it, disconnect it, and turn failures
 * into an empty list or null. Credential requests go to a resolver set from outside, and uncrypt
 * decodes values with the CCrypton utility.
 */
package com.zenvonor.x3.xdt.connector;

import com.ixvodex.util.CFacilitiesException;
import com.ixvodex.util.encoder.CCrypton;
import com.zenvonor.x3.xdt.common.core.connector.Credentials;
import com.zenvonor.x3.xdt.common.core.connector.Endpoint;
import com.zenvonor.x3.xdt.common.core.connector.ICredentialsContext;
import com.zenvonor.x3.xdt.common.core.connector.IX3CredentialsResolver;
import com.zenvonor.x3.xdt.common.core.connector.IXdtConnector;
import com.zenvonor.x3.xdt.common.core.connector.IXdtConnectorManager;
import com.zenvonor.x3.xdt.common.core.connector.X3ConnectionConfig;
import com.zenvonor.x3.xdt.common.core.diagnostics.XdtLog;
import com.zenvonor.x3.xdt.common.core.metadata.X3Dataset;
import com.zenvonor.x3.xdt.common.core.metadata.X3Language;
import com.zenvonor.x3.xdt.common.core.util.URI;
import com.zenvonor.x3.xdt.internal.common.core.X3CommonCore;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.PerformanceStats;

/**
 * Manages connections to local or remote {@link IXdtConnector}s
 */
public class XdtConnectorManager implements IXdtConnectorManager {
	
	/**
	 * Created eagerly; the constructor is protected, but getDefault always returns this one
	 * instance.
	 */
	private static XdtConnectorManager instance = new XdtConnectorManager();
	
	/**
	 * One fake connector shared by all failed creations and by getFakeConnector.
	 */
	private static final XdtFakeConnector fakeConnector = new XdtFakeConnector();
	
	private IX3CredentialsResolver credentialsResolver;
	
	protected XdtConnectorManager() {}
	
	public static XdtConnectorManager getDefault() {
		return instance;
	}
	
	/**
	 * Creates a connector for the given configuration; falls back to the fake connector on failure.
	 */
	public IXdtConnector createConnector(X3ConnectionConfig config)  {
		PerformanceStats stats = null;
		// Timing is keyed by the connection string and ends in the finally block, whether creation
		// succeeds or falls back.
		if (XdtConnectorPlugin.CONNECTION_PERF.booleanValue()) {
			stats = PerformanceStats.getStats("com.zenvonor.x3.xdt.connector/perf/connection", this);
		}
		try {
			if (stats != null) {
				stats.startRun(config.toConnectionString());
			}
			// Scheme x3 in any letter case selects XdtConnector; every other scheme, including
			// null, selects XdtSyracuseConnector.
			if ("x3".equalsIgnoreCase(config.getScheme())) {
				return new XdtConnector(config);
			}
			return new XdtSyracuseConnector(config);
		} catch (Exception e) {
			XdtLog.logException(X3CommonCore.getDefault(), "Failed to create connector", e);
			return getFakeConnector();
		} finally {
			if (stats != null) {
				stats.endRun();
			}
		}
	}
	
	@Override
	public IXdtConnector getFakeConnector() {
		return fakeConnector;
	}
	
	/**
	 * Un-crypt crypted value using Utillib encryption methods
	 * @param crypt the crypted to un-crypt
	 * @return the clear value
	 */
	public String uncrypt(String crypt) {
		try {
			// Prefixed and plain values use different decrypt routines; a decryption error prints
			// the stack trace and yields an empty string rather than throwing.
			if (CCrypton.isCryptedPrefixedString(crypt)) {
				return CCrypton.X3DecryptPrefixedString(crypt);
			}
			return CCrypton.X3Decrypt(crypt);
		} catch (CFacilitiesException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Retrieve language information from server
	 * @param config the connection config
	 * @return list of supported languages
	 */
	public static List<X3Language> getLanguages(X3ConnectionConfig config){
		XdtConnectorManager instance = XdtConnectorManager.getDefault();
		IXdtConnector remote  = instance.createConnector(config);
		try {
			List<X3Language> languages = remote.getLanguages(new NullProgressMonitor());
			// disconnect is reached only when the query does not throw; on an exception only the
			// failure is logged, with the endpoint.
			remote.disconnect();
			if (languages != null) {
				return languages;
			}
		} catch (Exception e) {
			Endpoint endpoint = null;
			if(remote != null){
				endpoint = remote.getConnectionConfig().getEndpoint();
			}
			X3CommonCore.logException("Failed to get language list of " + endpoint, e);
		} 
		// Null results and failures both end in a new empty list.
		return new ArrayList<X3Language>();
	}

	/**
	 * Retrieve folder/dataset information from server
	 * @param config the connection config
	 * @return list of datasets
	 */
	public static List<X3Dataset> getDatasets(X3ConnectionConfig config){
		XdtConnectorManager instance = XdtConnectorManager.getDefault();
		IXdtConnector remote  = instance.createConnector(config);
		try {
			List<X3Dataset> datasets = remote.getDatasets(new NullProgressMonitor());
			remote.disconnect();
			if (datasets != null) {
				return datasets;
			}
		} catch (Exception e) {
			Endpoint endpoint = null;
			if(remote != null){
				endpoint = remote.getConnectionConfig().getEndpoint();
			}
			X3CommonCore.logException("Failed to get folder list of " + endpoint, e);
		} 
		return new ArrayList<X3Dataset>();
	}
	
	public static URI getDebugProxyAddress(X3ConnectionConfig config){
		XdtConnectorManager instance = XdtConnectorManager.getDefault();
		IXdtConnector remote  = instance.createConnector(config);
		try {
			// Unlike the list helpers, failure here yields null, so callers must check the result.
			URI address = remote.getDebugProxyAddress();
			remote.disconnect();
			return address;
		} catch (Exception e) {
			Endpoint endpoint = null;
			if(remote != null){
				endpoint = remote.getConnectionConfig().getEndpoint();
			}
			X3CommonCore.logException("Failed to get folder list of " + endpoint, e);
		} 
		return null;
	}

	public IX3CredentialsResolver getCredentialsResolver() {
		return credentialsResolver;
	}

	public void setCredentialsResolver(IX3CredentialsResolver credentialsResolver) {
		this.credentialsResolver = credentialsResolver;
	}
	
	public Credentials requestCredentials(ICredentialsContext context) {
		IX3CredentialsResolver resolver = getCredentialsResolver();
		// Without a resolver set, null is returned.
		return resolver != null ? resolver.resolveCredentials(context) : null;
	}
		
}
