/*
 * Declares an empty interface with no methods or constants.
 */
package com.zenvonor.x3.shared.sdata.syndication.defs;

public interface IOpenSearch
{
}
