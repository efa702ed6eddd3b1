/*
 * Delete variant of the sync-source request, built the same way but typed as IPageRequestDelete.
 */
package com.zenvonor.x3.sdata.synchro.request;

import com.zenvonor.x3.shared.sdata.interfaces.request.IPageRequestDelete;
import com.zenvonor.x3.shared.sdata.interfaces.request.IProviderContext;
import com.zenvonor.x3.shared.sdata.interfaces.request.IRequest;

public class CSyncSourceRequestDelete extends CSyncSourceRequest implements IPageRequestDelete {


	public CSyncSourceRequestDelete(IProviderContext context, IRequest request, boolean isQueryLink) {

		super(context, request, isQueryLink);

	}
	

}
