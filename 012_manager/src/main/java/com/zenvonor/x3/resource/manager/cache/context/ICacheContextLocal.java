/*
 * Gives the local base directory under which cached files are stored.
 */
package com.zenvonor.x3.resource.manager.cache.context;

public interface ICacheContextLocal {

	String getBaseDir();
}
