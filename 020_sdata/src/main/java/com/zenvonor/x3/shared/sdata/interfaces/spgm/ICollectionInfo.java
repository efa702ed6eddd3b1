package com.zenvonor.x3.shared.sdata.interfaces.spgm;

import com.zenvonor.x3.shared.sdata.exception.CXSDataException;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * 
 * Packages contents not managed by sdata Listes ajalstk et ajalits
 *
 */
public interface ICollectionInfo {

	/**
	 * 
	 * @return the action
	 */
	public String getAction() ;
	

	/**
	 * 
	 * @return resname returns the resource name
	 */
	public String getResName() ;

	/**
	 * 
	 * @return tick returns the tick
	 */
	public long getTick();
	/**
	 * Returns the alias last set through setAlias.
	 */
	@SuppressWarnings("javadoc")
	public String getAlias() ;


	/**
	 * 
	 * @param pAction set the action 
	 */
	public void setAction(String pAction);

	/**
	 * 
	 * @param pResName set the resname
	 */
	public void setResName(String pResName);
	
	/**
	 * 
	 * @param pTick			the tick
	 * @throws CXSDataException on error 
	 */
	public void setTick(long pTick)	throws CXSDataException;
	
	/**
	 * 	setUrl set the url
	 * @param pUrl the url
	 */
	public void setUrl(String pUrl);	

	/**
	 * 
	 * @return url 
	 */
	public String getUrl() ;	
	
	
	/**
	 * 
	 * @param pTz timezone of the timestamp
	 * @return timestamp  dhcapture
	 */
	public Calendar getTimeStamp(TimeZone pTz);

	/**
	 * can be null 
	 * @param pCal timestamp as defined in the schema X3_SPY_LINNO 1 l or 2 corresp to the index
	 */
	public void setTimeStamp(Calendar pCal);
	
	/**
	 * @return return the conflictPriority
	 */
	public int getConflictPriority();
	
	/**
	 * @param pConflictPriority the conflict priority to set
	 */
	public void setConflictPriority(int pConflictPriority);
	/**
	 * 
	 * @param pAlias for EndPoint
	 */
	public void setAlias(String pAlias);




}
