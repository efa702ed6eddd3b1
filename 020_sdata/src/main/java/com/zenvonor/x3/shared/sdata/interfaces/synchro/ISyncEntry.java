package com.zenvonor.x3.shared.sdata.interfaces.synchro;

/**
 * This is the base interface for the sync entry object.
 */
public interface ISyncEntry
{
}
