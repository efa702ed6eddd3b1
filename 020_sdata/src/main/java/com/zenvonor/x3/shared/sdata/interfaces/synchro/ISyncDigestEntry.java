package com.zenvonor.x3.shared.sdata.interfaces.synchro;

import com.zenvonor.x3.shared.sdata.interfaces.IContent;

import java.util.Date;

/**
 * This interface represents the SOAP syncDigestEntry object.
 */
public interface ISyncDigestEntry extends IContent {

  /**
   * Get the endpoint.
   * @return the endpoint.
   */
  public String getEndpoint();

  /**
   * Sets an endpoint.
   * @param pEndpoint endpoint.
   */
  public void setEndpoint(String pEndpoint);

  /**
   * Gets the tick for the syncDigestEntry.
   * @return the tick.
   */
  public long getTick();

  /**
   * Sets the tick for the digestEntry.
   * @param pTick tick to set.
   */
  public void setTick(long pTick);

  /**
   * Gets the timestamp for the digestEntry.
   * @return the timestamp for this entry.
   */
  public Date getStamp();

  /**
   * Sets the timestamp for the digestentry.
   * @param pStamp the timestamp.
   */
  public void setStamp(Date pStamp);


  /**
   * Gets the conflictProperty.
   * @return the conflictProperty which determines the winner of sync
   */
  public int getConflictPriority();

  
  /**
   * Sets the conflictProperty.
   * @param pValue conflicProperty value.
   */
  public void setConflictProperty(int pValue);
  /**
   * Sets the endpoint prefix.
   * @param pPrefix endpoint prefix value,
   */
  public void setPrefix(String pPrefix);

  /**
   * Returns the prefix set by setPrefix. The matching setter for getConflictPriority is named
   * setConflictProperty.
   */
  public String getPrefix();

}
