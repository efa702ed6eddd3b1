package com.zenvonor.x3.xdt.common.core.metadata;

import com.zenvonor.x3.xdt.common.core.agent.client.XdtObjectInfo;

/**
 * Implementations receive each item of type T together with an integer part argument.
 */
public interface X3PrefixMatching<T extends XdtObjectInfo> {

	void match(T it, int part);

}
