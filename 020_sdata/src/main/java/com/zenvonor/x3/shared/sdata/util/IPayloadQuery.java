/*
 * Read-only view of one queried page of payload entries and its paging figures.
 */
package com.zenvonor.x3.shared.sdata.util;

import com.zenvonor.x3.shared.sdata.interfaces.ISDataPayLoad;

import java.util.List;

public interface IPayloadQuery
{

	List<ISDataPayLoad> getListPayloadEntry();

	String geTitle();

	int getStartIndex();

	int getCount();

	int getItemPerPage();

	int getTotalResult();
}
