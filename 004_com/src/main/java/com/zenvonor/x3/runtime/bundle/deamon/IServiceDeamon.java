package com.zenvonor.x3.runtime.bundle.deamon;

import com.zenvonor.x3.shared.bundles.services.IServiceBase;

/**
 * To interface the service interface in the bundle Deamon.
 * 
 */
public interface IServiceDeamon extends IServiceBase {
	// Only tag.
}
