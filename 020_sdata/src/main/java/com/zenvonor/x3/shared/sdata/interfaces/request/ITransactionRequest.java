package com.zenvonor.x3.shared.sdata.interfaces.request;

/**
 * The Interface ITransactionRequest.
 * 
 */
public interface ITransactionRequest {

}
