/*
 * Takes content already built for a request and returns the content after further processing.
 */
package com.zenvonor.x3.shared.sdata.interfaces;

import com.zenvonor.x3.shared.sdata.interfaces.request.IRequest;

public interface ISDataSubHandler {

	IContent doSubTreatement(IContent aContent, IRequest pRequest);
}
