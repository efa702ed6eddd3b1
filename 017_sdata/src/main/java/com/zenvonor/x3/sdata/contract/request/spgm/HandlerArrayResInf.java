/*
 * Fills the shared sync-state list from values written into the notifying lists. The index of each
 * write selects the sync state, and the list's name selects which field receives the element.
 */
package com.zenvonor.x3.sdata.contract.request.spgm;

import com.ixvodex.util.CXStringUtils;
import com.zenvonor.x3.shared.sdata.syndication.synchro.CSyncState;

import java.util.Calendar;
import java.util.List;

public class HandlerArrayResInf<E> implements IHandlerArrayList<E>
{
	
	private final List<CSyncState> pListSyncState ;

	public HandlerArrayResInf(List<CSyncState> aListSyncState)
	{
		pListSyncState = aListSyncState;
	}
	
	@Override
	public void execute(E element,int index, String itemName) 
	{
		CSyncState wSyncState = null;
		// A missing index appends a new state at the end rather than at that index. With an empty
		// list and index 2, the new state lands at position 0.
		if (pListSyncState.size()>index)
			wSyncState = pListSyncState.get(index);
		else
		{
			wSyncState = new CSyncState();
			pListSyncState.add(wSyncState);
		}
			
		// Names other than the six handled here, such as TIMSTPCAL, still create or select a state
		// but set nothing.
		if (itemName.equals("RESUUID"))
			wSyncState.setResourceUuid((String)element);
		else if (itemName.equals("KEYERP"))
			wSyncState.setResourceKey((String)element);
		else if (itemName.equals("RESNAM"))
			wSyncState.setResourceName((String)element);
		else if (itemName.equals("TICK"))
			wSyncState.settick(((Number)element).longValue());
		else if (itemName.equals("ALIAS"))
			wSyncState.setEndPoint((String)element);
		else if (itemName.equals("TIMSTP"))
		{
			 Calendar pStamp = Calendar.getInstance();
			 // The element is parsed as epoch milliseconds, with 0L passed as strToLong's fallback
			 // argument.
			 pStamp.setTimeInMillis(CXStringUtils.strToLong((String)element, 0L));
			 wSyncState.setStamp(pStamp);
		}
	}

	public List<CSyncState> getListSyncState() 
	{
		return pListSyncState;
	}
	

	

}
