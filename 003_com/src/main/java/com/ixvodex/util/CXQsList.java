package com.ixvodex.util;

import java.util.ArrayList;
import java.util.Map;

/**
 * Query-string parameters kept in insertion order in a list; the constructor flag decides whether
 * a repeated key replaces the earlier pair or is kept alongside it.
 */
public class CXQsList extends CXQsAbstract<String, String> {

	/**
	 * Key/value pair shared by CXQsList and CXQsListMultiVal; keys and values may be null.
	 */
	public static class CXQsListEntry<ClassKey, ClassValue> implements Map.Entry<ClassKey, ClassValue> {

		private ClassKey   pKey;
		private ClassValue pValue;

		public CXQsListEntry(ClassKey aKey, ClassValue aValue) {
			pKey = aKey;
			pValue = aValue;
		}

		@Override
		public ClassKey getKey() {
			return pKey;
		}

		@Override
		public ClassValue getValue() {
			return pValue;
		}

		@Override
		public ClassValue setValue(ClassValue aValue) {
			pValue = aValue;
			// Returns the value just stored, not the one it replaced.
			return aValue;
		}

		/** retourne un int calculé en fonction de la key et de la value.
		 * 
		 */
		@SuppressWarnings("unchecked")
		@Override
		public int hashCode() {
			// XOR of the key and value hashes, with null counting as 0, so an entry equal to
			// another Map.Entry under equals() gets the same hash.
			return (pKey == null ? 0 : pKey.hashCode()) ^ (pValue == null ? 0 : pValue.hashCode());
		}

		/** teste deux entrée sont equals() si les keys et les valeurs sont equals.
		 * 
		 */
		@Override
		public boolean equals(Object o) {
			// Any Map.Entry can be equal to this one, not only a CXQsListEntry.
			if (!(o instanceof Map.Entry))
				return false;
			Map.Entry<?, ?> e = (Map.Entry<?, ?>)o;
			Object k1 = getKey();
			Object k2 = e.getKey();
			if (k1 == k2 || (k1 != null && k1.equals(k2))) {
				Object v1 = getValue();
				Object v2 = e.getValue();
				if (v1 == v2 || (v1 != null && v1.equals(v2)))
					return true;
			}
			return false;
		}
	}

	/** ArrayList contenant les couples (Key/Value).
	 * 
	 */
	private ArrayList<CXQsList.CXQsListEntry<String, String>> pList;

	/** flag indiquant si la liste ne contient que des keys uniques.
	 */
	private boolean pUnicKey = true;

	/**
	 * Private: instances come only from the newQs factories, which call parse() and so parseInit()
	 * before any use of pList.
	 */
	private CXQsList(boolean aUnicKey) {
		pUnicKey = aUnicKey;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Map.Entry<String, String>[] getEntries() {
		// Returns a new array each call, but the entries in it are the ones held by the list.
		return pList.toArray(new CXQsListEntry[pList.size()]);
	}

	@Override
	protected void     parseInit() {
		pList = new ArrayList<CXQsList.CXQsListEntry<String, String>>();
	}

	@Override
	protected void     parseAdd(String aKey, String aValue) {
		// The old pair is removed before the new one is appended, so the key moves to the end and
		// the last value wins: "a=1&b=2&a=3" gives b=2&a=3.
		if (pUnicKey) {// si on ne gere que des keys uniques, recherche si on en a deja une.
			int wIdx = indexOf(aKey);
			if (wIdx != -1)
				pList.remove(wIdx);
		}
		pList.add(new CXQsListEntry<String, String>(aKey, aValue));
	}

	@Override
	public StringBuilder  toStringBuilder(StringBuilder aSB) {
		for (CXQsListEntry<String, String> xEntry : pList) {
			// A '&' goes before a pair whenever the builder is not empty, so text already in aSB
			// is joined to the first pair.
			if (aSB.length() != 0)
				aSB.append('&');
			aSB.append(encodeQs(xEntry.getKey())).append('=').append(encodeQs(xEntry.getValue()));
		}
		return aSB;
	}


	@Override
	public String      getValue(String aKey) {
		// Returns the first matching pair. Without unique keys that is the earliest value for the
		// key.
		for (CXQsListEntry<String, String> xEntry : pList)
			if (xEntry.getKey().equals(aKey))
				return xEntry.getValue();
		return null;
	}

	/** recupere l'indice de la key dans la liste des parameters,
	 * @param aKey key à rechercher
	 * @return (int)'idx' position de la key dans la liste des parametre, sinon (int)-1 si la key n'est pas dans la List.
	 */
	public int indexOf(String aKey) {
		for (int i=0 ; i<pList.size() ; i++) {
			CXQsListEntry<String, String> wEntry = pList.get(i);
			if (wEntry.getKey().equals(aKey))
				return i;
		}
		return -1;
	}

	/** retourne un CXQsList à keys uniques construit à partir de la chaine fournie.
	 * @param aStr chaine contenant les parametres.
	 * @return CXQsList contenant les parametres.
	 */
	public static CXQsList newQs(String aStr) {
		// Unique keys: a repeated key keeps only its last value.
		return (CXQsList) new CXQsList(true).parse(aStr);
	}
	/**
	 * aUnicKey false keeps every pair, duplicates included, in input order.
	 */
	public static CXQsList newQs(String aStr, boolean aUnicKey) {
		return (CXQsList) new CXQsList(aUnicKey).parse(aStr);
	}
	/** retourne un CXQsList avec les keys en minuscules.
	 */
	public static CXQsList newQsKeyLowCase(String aStr, boolean aUnicKey) {
		return (CXQsList) new CXQsList(aUnicKey)
		.parse(aStr, '-', ' ');
	}

	/** retourne un CXQsList avec les keys et les values en minuscules.
	 */
	public static CXQsList newQsLowCase(String aStr, boolean aUnicKey) {
		return (CXQsList) new CXQsList(aUnicKey)
		.parse(aStr, '-', '-');
	}
}
