package com.zenvonor.x3.shared.sdata.interfaces.synchro;

/**
 * This interface represents the SOAP syncResourceInfo object.
 */
public interface ISyncResourceInfo 
{
}
