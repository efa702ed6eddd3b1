/*
 * Gives the base URL from which remote resources are requested.
 */
package com.zenvonor.x3.resource.manager.cache.context;

public interface ICacheContextWeb {

	String getBaseUrl();
}
