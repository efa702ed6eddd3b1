package com.zenvonor.x3.shared.sdata.interfaces.synchro;

/**
 * This interface represents the Result Sync object.
 *
 */
public interface ISyncResult
{
}
