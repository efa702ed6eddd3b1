package com.ixvodex.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

public class CXQsListMultiVal extends CXQsAbstract<String, String[]> {

	private ArrayList<CXQsList.CXQsListEntry<String, String[]>> pList;

	private CXQsListMultiVal () {
	}

	@Override
	protected void parseInit() {
		pList = new ArrayList<CXQsList.CXQsListEntry<String, String[]>>();
	}

	@Override
	protected void parseAdd(String aKey, String aValue) {
		// Values for one key are gathered in input order: "a=1&b=2&a=3" gives a=[1,3] and b=[2].
		String[] valArray;
		String[] oldVals = getValue(aKey);
		if (oldVals != null) {
			// Each repeat copies the array and grows it by one slot.
			valArray = Arrays.copyOf(oldVals, oldVals.length + 1);
			valArray[oldVals.length] = aValue;
		}
		else {
			valArray = new String[]{aValue};
		}
		// une key deja presente recoit le tableau complete, sinon nouvelle entree.
		int wIdx = indexOf(aKey);
		// An existing key keeps its first position and gets the longer array; a new key is
		// appended.
		if (wIdx != -1)
			pList.get(wIdx).setValue(valArray);
		else
			pList.add(new CXQsList.CXQsListEntry<String, String[]>(aKey, valArray));
	}


	@Override
	public StringBuilder  toStringBuilder(StringBuilder aSB) {
		for (CXQsList.CXQsListEntry<String, String[]> xEntry : pList) {
			String wKey = encodeQs(xEntry.getKey());
			// Each value is written as its own key=value pair, so a=[1,3] becomes "a=1&a=3".
			for (String xVal : xEntry.getValue()) {
				if (aSB.length() != 0)
					aSB.append('&');
				aSB.append(wKey).append('=').append(encodeQs(xVal));
			}
		}
		return aSB;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Map.Entry<String, String[]>[] getEntries() {
		// The entries in the returned array are the live ones; setValue on them changes this list.
		return pList.toArray(new CXQsList.CXQsListEntry[pList.size()]);
	}

	@Override
	public String[]      getValue(String aKey) {
		for (CXQsList.CXQsListEntry<String, String[]> xEntry : pList) {
			if (xEntry.getKey().equals(aKey))
				return xEntry.getValue();
		}
		return null;
	}

	/** recupere l'indice de la key dans la liste des parameters,
	 * @param aKey key à rechercher
	 * @return (int)'idx' position de la key dans la liste des parametre, sinon (int)-1 si la key n'est pas dans la List.
	 */
	public int indexOf(String aKey) {
		for (int i=0 ; i<pList.size() ; i++) {
			CXQsList.CXQsListEntry<String, String[]> wEntry = pList.get(i);
			if (wEntry.getKey().equals(aKey))
				return i;
		}
		return -1;
	}


	/** retourne un CXQsListMultiVal construit à partir de la chaine fournie.
	 * @param aStr chaine contenant les parametres.
	 * @return CXQsListMultiVal contenant les parametres.
	 */
	public static CXQsListMultiVal newQs(String aStr) {
		return (CXQsListMultiVal) new CXQsListMultiVal().parse(aStr);
	}
	/** retourne un CXQsListMultiVal avec les keys en minuscules.
	 */
	public static CXQsListMultiVal newQsKeyLowCase(String aStr) {
		return (CXQsListMultiVal) new CXQsListMultiVal()
		.parse(aStr, '-', ' ');
	}
	public static CXQsListMultiVal newQsLowCase(String aStr) {
		return (CXQsListMultiVal) new CXQsListMultiVal()
		.parse(aStr, '-', '-');
	}
	
}
