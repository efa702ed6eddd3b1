/*
 * Marker interface for registry content types; it extends IContent and adds no members.
 */
package com.zenvonor.x3.shared.sdata.syndication.registry;

import com.zenvonor.x3.shared.sdata.interfaces.IContent;

public interface ISDataRegistry extends IContent {
}
