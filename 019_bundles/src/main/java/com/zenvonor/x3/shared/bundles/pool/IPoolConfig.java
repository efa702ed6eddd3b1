/*
 * Supplies the entry elements for a given pool and the id of a pool it depends on.
 */
package com.zenvonor.x3.shared.bundles.pool;

import com.ixvodex.util.xml.CLDomNodeList;
import com.ixvodex.x3.comm.client.ixvodex.pool.CIxvodexPool;

public interface IPoolConfig {
	public CLDomNodeList getPoolEntriesElement(CIxvodexPool aPool) throws Exception;

	public String getDependPoolId();
}
