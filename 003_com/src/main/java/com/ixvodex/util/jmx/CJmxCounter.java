/*
 * Counts events in hour-of-day buckets, folding the 24 hours into pNbHour buckets.
 */
package com.ixvodex.util.jmx;

import java.util.Calendar;
import java.util.Map;
import java.util.TreeMap;

public class CJmxCounter {
	Map<Integer, Integer> pListCounter = new TreeMap<Integer, Integer>();
	int pNbHour = 0;
	String pName = null;
	
	public CJmxCounter(String aName, int aNbHour) {
		pNbHour = aNbHour;
		pName = aName;
	}

	public void addObject() {
		// With pNbHour 24 each hour has its own bucket; with 6, hours 3 and 9 share bucket 3. A
		// pNbHour of zero throws ArithmeticException.
		int wNbHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)%pNbHour;
		if(pListCounter.get(wNbHour) != null){
			pListCounter.put(wNbHour, pListCounter.get(wNbHour)+1);
		} else {
			pListCounter.put(wNbHour, 1);
		}		
	}
	
	
	public String getCounter() {
		String result = "";
		// Empty buckets are skipped, giving text such as "9h=2;14h=1;".
		for(int i=0; i < pNbHour; i++){
			if(pListCounter.get(i) != null)
				result += i + "h=" + pListCounter.get(i) +";";
		}
		return result;
	}
	
	public int getNbElem(){
		int result = 0;
		for (Integer item : pListCounter.keySet())
			result +=pListCounter.get(item);
		return result;
		
	}

}
