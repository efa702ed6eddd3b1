/*
 * A Properties table that also keeps a side list of entries in first-put order, so toXml can write
 * name="value" pairs in that order. put, remove and clear each update both the list and the
 * inherited table. toString instead walks the table's own enumerations. The typed getters read
 * through getProperty and fall back to a default when the value is missing or can't be parsed.
 */
package com.ixvodex.util.xml;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;

public class CXmlAttributs extends Properties {

    private static final long serialVersionUID = 3257283613145053494L;

    public static final String YES = "yes";
    public static final String ON = "on";

	/**
	 * Each entry is {key, value}. Putting an existing key again replaces the value of its entry,
	 * which keeps its place, so toXml writes each key once with the value the table holds.
	 */
	private ArrayList<Object[]> pList = new ArrayList<Object[]>();

	@Override
	public synchronized void clear() {
		pList.clear();
		super.clear();
	}

	@Override
	public synchronized Object put(Object key, Object value) {
		// The side list is updated before the inherited table.
		putListedEntry(key, value);
		return super.put(key, value);
	}

	private void putListedEntry(Object key, Object value) {
		int wIndex = findListedEntry(key);
		if (wIndex >= 0) {
			// Replacing a value keeps the entry's position: put a=1, then b=2, then a=3, and toXml
			// writes a="3" b="2".
			pList.get(wIndex)[1] = value;
			return;
		}
		Object[] wEntry = new Object[2];
		wEntry[0] = key;
		wEntry[1] = value;
		pList.add(wEntry);
	}

	@Override
	public synchronized Object remove(Object key) {
		// A key is listed once, so its entry goes with it.
		removeListedEntry(key);
		return super.remove(key);
	}

	private void removeListedEntry(Object key) {
		int wIndex = findListedEntry(key);
		if (wIndex >= 0) {
			pList.remove(wIndex);
		}
	}

	private int findListedEntry(Object key) {
		int wMax = pList.size();
		// This is a linear search, so each put and remove costs time in proportion to the number
		// of entries.
		for (int wI = 0; wI < wMax; wI++) {
			Object wKey = pList.get(wI)[0];
			if (key.equals(wKey)) {
				return wI;
			}
		}
		return -1;
	}

	public String toString() {
		StringBuilder wSB = new StringBuilder();
		if (size() > 0) {
			Enumeration<Object> wKeys = keys();
			Enumeration<Object> wElements = elements();
			// The order comes from the hash table, not from the side list. Output looks like
			// a=(1),b=(2), with a trailing comma.
			while (wKeys.hasMoreElements()) {
				wSB.append(wKeys.nextElement()).append('=').append('('). // préfixe
						append(wElements.nextElement()).append(')').append(',');
				// suffixe
			}
		}
		return wSB.toString();
	}

	public String toXml() {
		StringBuilder wSB = new StringBuilder();
        if (size() > 0) {
            Iterator<Object[]> wIterator = pList.iterator();
            while (wIterator.hasNext()) {
                Object[] wEntry = wIterator.next();
                wSB.append(wEntry[0]);
                // Keys and values are appended through their string form as they stand, and each
                // pair ends with a space: a="1" b="x" .
                wSB.append('=').append('"');
                wSB.append(wEntry[1]);
                wSB.append('"');
                wSB.append(' ');
            }
        }
		return wSB.toString();
	}

    /**
     * ==========================================================================================
     * get the boolean values
     */
    public boolean getBooleanProperty(String aName) {
        try {
            // A missing key makes getProperty return null. The resulting exception is caught and
            // gives false, so only "yes" in any letter case is true.
            return super.getProperty(aName).equalsIgnoreCase(YES);
        } catch (Exception e) {
            return false;
        }
    }

    public boolean getOnOffProperty(String aName) {
        try {
            return super.getProperty(aName).equalsIgnoreCase(ON);
        } catch (Exception e) {
            return false;
        }
    }

    public char getCharProperty(String aName) {
        try {
            // An empty value makes charAt throw, and that yields a space, the same as a missing
            // key.
            return super.getProperty(aName).charAt(0);
        } catch (Exception e) {
            return ' ';
        }
    }

    /**
     * The default is -1, so a stored -1 can't be told apart from a missing or non-numeric value.
     */
    public int getIntPropertySecure(String aName) {
        return getIntProperty(aName, -1);
    }

    public int getIntProperty(String aName,int aDefaultValue) {
        try {
            return this.getIntProperty(aName);
        } catch (Exception e) {
            return aDefaultValue;
        }
    }

    public int getIntProperty(String aName) throws Exception {
        // A missing key passes null to parseInt, which throws NumberFormatException, the same as
        // text like "12a".
        return Integer.parseInt(super.getProperty(aName));
    }
}
