package com.zenvonor.x3.shared.sdata.interfaces.request;

import com.zenvonor.x3.shared.sdata.exception.CXSDataException;
import com.zenvonor.x3.shared.sdata.interfaces.ISDataPayLoad;

import java.util.List;

/**
 * The Interface ISDataX3RequestStc.
 *
 */
public interface ISDataX3RequestStc extends ISDataX3Request{

	/**
	 * Call.
	 * @throws CXSDataException 
	 */
	List<ISDataPayLoad> execute() throws CXSDataException;

}
