/*
 * Fetches resources over HTTP each time getDump is called and wraps each response in a cache
 * entity. Nothing is kept, so getListEntity has no map to return. The HTTP client is the service's
 * shared one, taken on first use.
 */
package com.zenvonor.x3.bundle.internal.resources.manager.cache;

import com.zenvonor.x3.bundle.internal.httpclient.CHttpClientGlobal;
import com.zenvonor.x3.bundle.internal.httpclient.CHttpResponse;
import com.zenvonor.x3.bundle.internal.resources.manager.CResourceManagerServiceImpl;
import com.zenvonor.x3.bundle.resources.manager.cache.IRsrcContext;
import com.zenvonor.x3.bundle.resources.manager.cache.IRsrcEntity;
import com.zenvonor.x3.bundle.resources.manager.cache.IRsrcIdentifierLocal;

import java.net.HttpURLConnection;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Cache of resources fetched over HTTP.
 *
 */
public class CResourceManagerRemoteCache extends CResourceManagerCacheAbs {

	public static CResourceManagerRemoteCache sResourceManagerCache = null;


	public static CResourceManagerRemoteCache getCache() {
		if (sResourceManagerCache == null) {
			sResourceManagerCache = new CResourceManagerRemoteCache();
		}

		return sResourceManagerCache;
	}

	public CHttpClientGlobal pHttpClient = null;

	/**
	 * Constructeur.
	 */
	private CResourceManagerRemoteCache() {
	}


	@Override
	public IRsrcEntity getDump(final IRsrcContext aContext) {

		// Taken lazily from the service, whose getHttpClient needs the service instance to exist
		// already.
		if (this.pHttpClient == null) {
			this.pHttpClient = CResourceManagerServiceImpl.getHttpClient();
		}
		final String wRequest =aContext.newUrl();

		// the timestamp parameter defeats intermediate HTTP caches
		final CHttpResponse wResponse = this.pHttpClient.get(wRequest+"?"+System.currentTimeMillis());
		final String wBuffer= wResponse.getText();
		final int wStatus= wResponse.getStatusCode();

		CRsrcEntity wEntity = null;
		// Success requires a body and status 200; the entity then gets the current time and the
		// body as its content.
		if ((wBuffer != null) && (wStatus == HttpURLConnection.HTTP_OK)) {
			final Calendar wCal = Calendar.getInstance();
			final IRsrcIdentifierLocal wId = new CRsrcIdentifierLocal();
			wEntity = new CRsrcEntity(wCal, aContext, wId);
			wEntity.setContent(wBuffer==null ? "": wBuffer);

		} else {
			// Any other case gives an entity with no timestamp and the response text as its error,
			// so callers tell success from failure by the status set below.
			wEntity = new CRsrcEntity(null, aContext, new CRsrcIdentifierLocal());
			wEntity.setError(wResponse.getText());
		}


		// The status is set on both paths.
		wEntity.setStatus(wResponse.getStatusCode());

		return wEntity;
	}


	@Override
	public HashMap<String, IRsrcEntity> getListEntity() {
		return null;
	}


}
