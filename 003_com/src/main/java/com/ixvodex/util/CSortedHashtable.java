/*
 * Hashtable whose entrySet returns a fresh TreeSet copy of the entries, ordered by
 * CGenericMapEntryComparator, so iteration follows that order.
 */
package com.ixvodex.util;

import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * CSortedHashtable
 * Hashtable sorted by Key 
 */
public class CSortedHashtable<KEY, VALUE> extends Hashtable<KEY, VALUE>
{
	private static final long	serialVersionUID	= 3618419306766021170L;

	/**
	 * entrySet
	 * Overridden - return sorted entrySet
	 */
	public Set<Map.Entry<KEY, VALUE>> entrySet()
	{
		// A TreeSet keeps only one of any entries the comparator reports as equal.
		TreeSet<Map.Entry<KEY, VALUE>> wTreeSet = new TreeSet<Map.Entry<KEY, VALUE>>(new CGenericMapEntryComparator());
		wTreeSet.addAll(super.entrySet());

		// Removing from this copy leaves the table unchanged.
		return wTreeSet;
	}
}
