package com.zenvonor.x3.shared.sdata.interfaces;

import com.zenvonor.x3.shared.sdata.interfaces.request.IRequest;

/**
 * Top interface. Any kind of class can implements this interface to be represented as data to transiting. For example,
 * we could see that an Entry is a ISDataContainer, a Feed is a ISDataContainer.
 */
public interface ISDataContainer {

	/**
	 * Return the content of this element.
	 * 
	 * @param pRequest
	 * @return
	 */
	IContent getContent(IRequest pRequest);
}
