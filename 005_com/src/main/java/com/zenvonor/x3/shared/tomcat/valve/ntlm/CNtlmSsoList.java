/*
 * Keeps the handshakes in progress keyed by id. getNtlmSso is synchronized; it first drops
 * finished or failed entries, then returns the entry whose id matches without regard to case, or
 * creates and registers a new one.
 */
package com.zenvonor.x3.shared.tomcat.valve.ntlm;

import java.util.ArrayList;
import java.util.List;

public class CNtlmSsoList
{
	List<CNtlmSso> pListNtlmSso = null;

	private CNtlmSso findSSO(String aId)
	{
		CNtlmSso wSso = null;
		for (int i = 0; i < pListNtlmSso.size(); i++)
		{

			CNtlmSso item = pListNtlmSso.get(i);

			// With duplicate ids, the last match in list order wins.
			if (item.getId().equalsIgnoreCase(aId))
			{
				wSso = item;
			}
		}

		return wSso;
	}

	public CNtlmSsoList()
	{
		pListNtlmSso = new ArrayList<CNtlmSso>();
	}

	private void cleanSSo()
	{
		if(pListNtlmSso !=null)
		{
			for (int i = 0; i < pListNtlmSso.size(); i++)
			{
				CNtlmSso item = pListNtlmSso.get(i);
				// Finished or failed entries are dropped, so the next request with that id gets a
				// new handshake.
				if (item != null && item.isFinish())
				{
					pListNtlmSso.remove(item);
				}
			}
		}
	}

	public synchronized CNtlmSso getNtlmSso(String wSessionId)
	{
		cleanSSo();

		CNtlmSso wSso = findSSO(wSessionId);

		if (wSso != null)
		{
			return wSso;
		}
		else
		{
			// New entries are always the built-in CNtlmSso, never the jCIFS subclass.
			CNtlmSso wNtlmSso = new CNtlmSso(wSessionId);
			pListNtlmSso.add(wNtlmSso);
			return wNtlmSso;
		}
	}

}
