package com.zenvonor.x3.shared.sdata.interfaces.spgm;

import java.util.Calendar;
import java.util.TimeZone;

/**
* 
* List of infos needed to insert in ajalstk
*
*/
public interface ISpgmParamAjaLst {
	
	
	/**
	 * Resource name as stored for the ajalstk insert.
	 */
	@SuppressWarnings("javadoc")
	public String getResnam();
	 

	
	@SuppressWarnings("javadoc")
	public String getEvt();
	
	
	@SuppressWarnings("javadoc")
	public String getKeyerp();
	
	/**
	 * True only when the fields needed for the ajalstk insert are all present.
	 */
	@SuppressWarnings("javadoc")
	public boolean  isAllFilledField();
	
	/**
	 * 
	 * @param pTz timezone of the timestamp
	 * @return timestamp  dhcapture
	 */
	public Calendar getTimeStamp(TimeZone pTz);
	
	/**
	 * can be null 
	 * @param pCal timestamp
	 */
	public void setTimeStamp(Calendar pCal);
	

}
