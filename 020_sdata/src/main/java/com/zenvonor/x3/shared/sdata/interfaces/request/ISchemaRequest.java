package com.zenvonor.x3.shared.sdata.interfaces.request;

/**
 * The Interface ISchemaRequest.
 * 
 */
public interface ISchemaRequest {

}
