/*
 * Cached resource entry: its identifier, a timestamp and untyped content.
 */
package com.zenvonor.x3.shared.bundles.rsrc.context;

import java.util.Calendar;

public interface IRsrcEntity {

	public IRsrcIdentifier getId();
	
	public Calendar getTimeStamp();
	
	public Object getContent();

}
