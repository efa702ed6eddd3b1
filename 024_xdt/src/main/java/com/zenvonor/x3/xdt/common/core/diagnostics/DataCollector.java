/*
 * Keeps per-category, size-capped lists of diagnostic strings in one shared process-wide map,
 * tagging each entry with the id and name of the thread that appended it. append and clear lock on
 * the map, and stringify renders a category as a numbered listing. The enabled flag is only stored
 * and returned here.
 */
package com.zenvonor.x3.xdt.common.core.diagnostics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataCollector {
    public final static DataCollector instance = new DataCollector();    

	private static final Map<String, List<Object>> map =
		new HashMap<String, List<Object>>();

	private boolean isEnabled = false;

    private DataCollector() {        
    }

	public static DataCollector getInstance() {
		return instance;
	}

	public boolean isEnabled() {
		return isEnabled;
	}

	public void setEnabled(boolean isEnabled) {
		this.isEnabled = isEnabled;
	}

	public void append(final String category, final String data) {
		List<Object> l = null;			
		synchronized(map) {
			l = map.get(category);
			if (l == null) {
				l = new ArrayList<Object>();
				map.put(category, l);
			}			
			Thread t = Thread.currentThread();			
			// For example, data "x" appended from thread 7 named "main" becomes "[7 - main] x"; on
			// the 201st entry the oldest one is dropped.
			l.add("[" + t.getId() + " - " + t.getName() + "] " + data);
			// keep only the most recent 200 entries per category
			if (l.size() > 200)
				l.remove(0);
		}
	}

	public String stringify(final String category) {
		StringBuilder b = new StringBuilder();
		List<Object> l = map.get(category);
		// An unknown category yields "name: 0 elements" with no item lines.
		b.append(category).append(": ").append(l == null ? 0 : l.size()).append(" elements\n");
		int i = 0;
		if (l != null)
			for (Object o : l)
				b.append("  (").append(i++).append(") ").append(o).append("\n");
		return b.toString();
	}

	public void clear(final String category) {
		List<Object> l = null;			
		synchronized(map) {
			l = map.get(category);
			if (l != null) 
				l.clear();
		}
	}

}
