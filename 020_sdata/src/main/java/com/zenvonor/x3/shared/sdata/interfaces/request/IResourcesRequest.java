package com.zenvonor.x3.shared.sdata.interfaces.request;

/**
 * The Interface IResourcesRequest.
 * 
 */
public interface IResourcesRequest extends IAdapterRequest {

}
