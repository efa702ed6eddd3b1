package com.zenvonor.x3.xdt.common.core.metadata;

import com.zenvonor.x3.xdt.common.core.agent.client.XdtObjectInfo;

/**
 * Implementations receive each matching item of type T together with the position of the match.
 */
public interface X3PrefixMatching<T extends XdtObjectInfo> {

	void match(T item, int pos);

}
