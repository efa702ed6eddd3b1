package com.zenvonor.x3.shared.bundles.services;

import com.zenvonor.x3.shared.bundles.IHttpClient;

/**
 * Factory service for HTTP clients; each call builds a new client.
 */
public interface IServiceHttpClient {

	/**
	 * Construit un nouveau IhttpClient
	 * @return Le nouveau client http créé
	 * @throws Exception
	 */
	public IHttpClient doNewIHttpClient() throws Exception ;
	
}
