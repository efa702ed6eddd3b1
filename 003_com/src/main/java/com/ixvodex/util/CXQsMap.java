package com.ixvodex.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Single-value parameters kept in a HashMap: a repeated key keeps only its last value, and the
 * input order is lost.
 */
public class CXQsMap extends CXQsAbstract<String, String> {

	private HashMap<String, String> pMap;

	private CXQsMap() {
	}

	@SuppressWarnings("unchecked")
	@Override
	public Map.Entry<String, String>[] getEntries() {
		return pMap.entrySet().toArray(new Map.Entry[pMap.size()]);
	}

	@Override
	protected void parseInit() {
		pMap = new HashMap<String, String>();

	}

	@Override
	public String           getValue(String aKey) {
		return pMap.get(aKey);
	}

	@Override
	protected void parseAdd(String aKey, String aValue) {
		// put() overwrites, so "a=1&a=2" keeps a=2.
		pMap.put(aKey, aValue);
	}

	@Override
	public StringBuilder  toStringBuilder(StringBuilder aSB) {
		// HashMap iteration order is unspecified, so the output can list pairs in a different
		// order from the input.
		Iterator<Map.Entry<String, String>> xIt = pMap.entrySet().iterator();
		while(xIt.hasNext()) {
			if (aSB.length() != 0)
				aSB.append('&');
			Map.Entry<String, String> wEnt = xIt.next();
			aSB.append(encodeQs(wEnt.getKey())).append('=').append(encodeQs(wEnt.getValue()));
		}
		return aSB;
	}

	/** retourne le nombre de parametre present dans la liste.
	 * @return (int)> 0 si la liste est non vide et contient des parametres.
	 */
	public int     size() {
		// Returns 0 when pMap has not been created yet.
		return pMap == null ? 0 : pMap.size();
	}

	/** retourne un QsMap contenant les keys et les values, la key et la value sont separés par un '=' et plusieurs couples par '&'.
	 * @param String aStr contenant les keys plusieur couple ( Key, Value ), sous la forme de String "const=12&floor=15"
	 * @return QsMap avec les valueurs contenues dans le String aStr.
	 */
	public static CXQsMap newQs(String aStr) {
		return (CXQsMap) new CXQsMap().parse(aStr);
	}
	/** retourne un CXQsMap avec les keys en minuscules.
	 */
	public static CXQsMap newQsKeyLowCase(String aStr) {
		return (CXQsMap) new CXQsMap()
		.parse(aStr, '-', ' ');
	}
	public static CXQsMap newQsLowCase(String aStr) {
		return (CXQsMap) new CXQsMap()
		.parse(aStr, '-', '-');
	}
}
