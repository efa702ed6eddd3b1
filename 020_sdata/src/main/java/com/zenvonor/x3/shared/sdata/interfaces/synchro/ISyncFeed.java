package com.zenvonor.x3.shared.sdata.interfaces.synchro;

/**
 * This interface represents the Feed Sync object.
 *
 */
public interface ISyncFeed
{
}
