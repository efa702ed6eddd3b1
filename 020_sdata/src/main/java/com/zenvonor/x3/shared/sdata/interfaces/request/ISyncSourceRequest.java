package com.zenvonor.x3.shared.sdata.interfaces.request;

/**
 * The Interface ISyncSourceRequest.
 * 
 */
public interface ISyncSourceRequest extends IPageRequest {

}
