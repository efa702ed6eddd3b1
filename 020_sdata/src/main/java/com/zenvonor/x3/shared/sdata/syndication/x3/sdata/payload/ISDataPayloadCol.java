package com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload;

import com.zenvonor.x3.shared.sdata.exception.CXSDataException;

public interface ISDataPayloadCol {
	/**
	 * positionne le nom de la ressource sdata associe a la collection 
	 * @param rsrcName
	 * @throws CXSDataException 
	 */
	void setElementSDataRsrcName(String rsrcName) throws CXSDataException;

}
