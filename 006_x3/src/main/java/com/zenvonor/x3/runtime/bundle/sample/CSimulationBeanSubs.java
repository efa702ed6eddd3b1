/*
 * Map from key to CSimulationBeanSub that is also a simulation bean. Every Map operation is
 * forwarded to a private HashMap. The description adds the entry count, then one line per entry
 * holding the key and that child's full description. Entry lines follow HashMap iteration order,
 * not insertion order.
 */
package com.zenvonor.x3.runtime.bundle.sample;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class CSimulationBeanSubs extends CSimulationBean implements
		Map<String, CSimulationBeanSub>
{
	static final String LABEL_SIZE = "size";
	
	static final String PREFIX_SUBS = "SUBS"; 
	
	private HashMap<String, CSimulationBeanSub> pSubs = new HashMap<String, CSimulationBeanSub>();

	/**
	 * Package-private, so only code in this package can construct one directly;
	 * CSimulationBeanMain creates one per instance.
	 */
	CSimulationBeanSubs()
	{
		super(PREFIX_SUBS);
	}

	@Override
	public StringBuilder addDescrInSB(StringBuilder aSB)
	{
		super.addDescrInSB(aSB);
		addInStringDescr(aSB,LABEL_SIZE,size());
		addDescrSubsInSB(aSB);
		return aSB;
	}

	public StringBuilder addDescrSubsInSB(StringBuilder aSB)
	{
		final Iterator<Map.Entry<String, CSimulationBeanSub>> wSubs = pSubs.entrySet().iterator();
		while (wSubs.hasNext())
		{
			aSB.append('\n');
			final java.util.Map.Entry<String, CSimulationBeanSub> wEntry = wSubs.next();
			final String wKey = wEntry.getKey();
			final CSimulationBeanSub wSub = wEntry.getValue();
			// Each child is rendered by its own toStringDescr and then wrapped as key=[...], e.g.
			// " Key0=[ Id=[SUB_2_...] info=[...]]".
			addInStringDescr(aSB,wKey,wSub.toStringDescr());
		}
		return aSB;
	}

	@Override
	public int size()
	{
		return pSubs.size();
	}

	@Override
	public int getLengthOfDescr()
	{
		// Reserves 128 characters per child on top of the base 256, e.g. 3 children give 640.
		return super.getLengthOfDescr() + (128 * size());
	}

	@Override
	public boolean isEmpty()
	{
		return pSubs.isEmpty();
	}

	@Override
	public boolean containsKey(Object key)
	{
		return pSubs.containsKey(key);
	}

	@Override
	public boolean containsValue(Object value)
	{
		return pSubs.containsValue(value);
	}

	@Override
	public CSimulationBeanSub get(Object key)
	{
		return pSubs.get(key);
	}

	@Override
	public CSimulationBeanSub put(String key, CSimulationBeanSub value)
	{
		return pSubs.put(key, value);
	}

	@Override
	public CSimulationBeanSub remove(Object key)
	{
		return pSubs.remove(key);
	}

	@Override
	public void putAll(
			Map<? extends String, ? extends CSimulationBeanSub> m)
	{
		pSubs.putAll(m);
	}

	@Override
	public void clear()
	{
		pSubs.clear();
	}

	@Override
	public Set<String> keySet()
	{
		// keySet, values and entrySet return the HashMap's own views, so removing through them
		// changes this map.
		return pSubs.keySet();
	}

	@Override
	public Collection<CSimulationBeanSub> values()
	{
		return pSubs.values();
	}

	@Override
	public Set<java.util.Map.Entry<String, CSimulationBeanSub>> entrySet()
	{
		return pSubs.entrySet();
	}

	@Override
	public boolean equals(Object o)
	{
		// Equality is delegated to the wrapped HashMap, so it compares entries only and ignores
		// the id.
		return pSubs.equals(o);
	}

}
