/*
 * Marker service interface that adds no methods to IServiceBase.
 */
package com.zenvonor.x3.shared.bundles.services;

public interface IServiceStubs extends IServiceBase{

}
