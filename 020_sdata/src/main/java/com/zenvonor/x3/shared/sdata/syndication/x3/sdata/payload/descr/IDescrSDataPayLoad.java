/*
 * Gives payload descriptions of each kind a settable SData name, which is used to match nodes with
 * schema resources.
 */
package com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.descr;

import com.zenvonor.x3.comm.protocol.object.descr.IDescrStructure;

public interface IDescrSDataPayLoad extends IDescrStructure {
	public String getElementSDataName();
	public void  setElementSDataName(String aElementSDataName);
}
