/*
 * Empty marker interface that declares no methods for implementers.
 */
package com.zenvonor.x3.resource.manager.cache;

public interface IResourceManagerCache {

}
