/*
 * Abstract IStore base whose only method, getX3Context, carries the X3Context annotation and
 * returns null.
 */
package com.zenvonor.x3.shared.sdata.syndication.sdata;

import com.zenvonor.x3.shared.bundles.annotation.X3Context;
import com.zenvonor.x3.shared.sdata.interfaces.ISDataContext;
import com.zenvonor.x3.shared.sdata.interfaces.IStore;

public abstract class CStore implements IStore {

	@X3Context
	public ISDataContext getX3Context() {
		return null;
	}
}
