package com.ixvodex.util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Parameters kept in a HashMap whose values are arrays, so a repeated key keeps every value.
 */
public class CXQsMapMultiVal extends CXQsAbstract<String, String[]> {

	private HashMap<String, String[]> pMap;

	/**
	 * Protected so that subclasses can be created; other code uses the newQs factories.
	 */
	protected CXQsMapMultiVal () {
	}

	@SuppressWarnings("unchecked")
	@Override
	public Map.Entry<String, String[]>[] getEntries() {
		return pMap.entrySet().toArray(new Map.Entry[pMap.size()]);
	}

	@Override
	public String[] getValue(String aKey) {
		return pMap.get(aKey);
	}
	
	@Override
	protected void parseInit() {
		pMap = new HashMap<String, String[]>();
	}

	@Override
	protected void parseAdd(String aKey, String aValue) {
		String[] valArray;
		// For "a=1&a=2&a=3" the array grows from [1] to [1,2] to [1,2,3].
		String[] oldVals = pMap.get(aKey);
		if (oldVals != null) {
			valArray = Arrays.copyOf(oldVals, oldVals.length + 1);
			valArray[oldVals.length] = aValue;
		}
		else
			valArray = new String[] {aValue};
		// A new array is stored each time, so arrays returned earlier by getValue do not see the
		// added value.
		pMap.put(aKey, valArray);
	}

	@Override
	public StringBuilder  toStringBuilder(StringBuilder aSB) {
		// Keys come out in HashMap order, but the values of each key stay in input order.
		Iterator<Map.Entry<String, String[]>> xIt = pMap.entrySet().iterator();
		while(xIt.hasNext()) {
			Map.Entry<String, String[]> wEnt = xIt.next();
			String wKey = encodeQs(wEnt.getKey());
			for (String xStr : wEnt.getValue()) {
				if (aSB.length() != 0)
					aSB.append('&');
				aSB.append(wKey).append('=').append(encodeQs(xStr));
			}
		}
		return aSB;
	}

	/** retourne un QsMap contenant les keys et les values, la key et la value sont separés par un '=' et plusieurs couples par '&'.
	 * @param String aStr contenant les keys plusieur couple ( Key, Value ), sous la forme de String "const=12&floor=15"
	 * @return QsMap avec les valueurs contenues dans le String aStr.
	 */
	public static CXQsMapMultiVal newQs(String aStr) {
		return (CXQsMapMultiVal) new CXQsMapMultiVal().parse(aStr);
	}
	/** retourne un CXQsMapMultiVal avec les keys en minuscules.
	 */
	public static CXQsMapMultiVal newQsKeyLowCase(String aStr) {
		return (CXQsMapMultiVal) new CXQsMapMultiVal()
		.parse(aStr, '-', ' ');
	}
	public static CXQsMapMultiVal newQsLowCase(String aStr) {
		return (CXQsMapMultiVal) new CXQsMapMultiVal()
		.parse(aStr, '-', '-');
	}
}
