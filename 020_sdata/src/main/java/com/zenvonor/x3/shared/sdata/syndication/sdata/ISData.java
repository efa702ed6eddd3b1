/*
 * Empty marker interface implemented by CSDataFeed and CSDataLink.
 */
package com.zenvonor.x3.shared.sdata.syndication.sdata;

public interface ISData {

}
