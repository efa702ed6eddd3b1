/*
 * Contract for any object that reports a service identifier as a string.
 */
package com.zenvonor.x3.shared.bundles.services;

public interface IServiceIdentifiable {
	public String getServiceId() ;
}
