package com.zenvonor.x3.bridge.sdk.rs;

import com.zenvonor.x3.bridge.sdk.config.X3ProxyInfos;
import com.zenvonor.x3.bridge.sdk.config.X3SmtpServerInfos;

/**
 * Remote service of the SDK: the configuration of the installation (language, properties, proxy and SMTP server).
 */
public interface IX3RemoteServiceConfig {

	public String getLang();

	/**
	 * The infos classes are Serializable, so they can be returned across the remote boundary.
	 */
	public X3ProxyInfos getProxyInfos() throws Exception;

	public X3SmtpServerInfos getSmtpServerInfos() throws Exception;

	public String getProperty(String aKey);
}
