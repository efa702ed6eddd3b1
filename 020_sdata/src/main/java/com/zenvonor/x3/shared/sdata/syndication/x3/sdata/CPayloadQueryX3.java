/*
 * Collects the payload entries of an SData query result and keeps the query, descriptive and
 * communication technical structures apart from the ordinary entries. Each incoming payload goes
 * through addPayloadEntry, which stores each technical structure in its own field and copies its
 * paging or title values onto the inherited query state. Every other payload goes to the inherited
 * entry list. The setters only replace the stored structures and do not copy any values.
 */
package com.zenvonor.x3.shared.sdata.syndication.x3.sdata;

import com.zenvonor.x3.shared.sdata.interfaces.ISDataPayLoad;
import com.zenvonor.x3.shared.sdata.syndication.sdata.CPayloadQuery;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.technical.CSDataStructTech;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.technical.CSDataStructTechComm;
import com.zenvonor.x3.shared.sdata.syndication.x3.sdata.payload.technical.CSDataStructTechQuery;

/**
 * Intercept payload to get values from technical structure specific for X3
 *
 */
public class CPayloadQueryX3 extends CPayloadQuery
  {
  
  /*-------------------------------------------------------------------------*/   
  /**
   * The technical structure
   */
  private CSDataStructTech pStructTech;
  
  /*-------------------------------------------------------------------------*/   
  /**
   * The technical communication structure
   */
  private CSDataStructTechComm pTechComm;
  /*-------------------------------------------------------------------------*/   
  /**
   * The technical query structure
   */
  private CSDataStructTechQuery pQuery;
  

  /*-------------------------------------------------------------------------*/   
  /*
   * @see com.zenvonor.x3.shared.sdata.syndication.sdata.CPayloadQuery#addPayloadEntry(com.zenvonor.x3.shared.sdata.interfaces.ISDataPayLoad)
   */
  @Override
  public void addPayloadEntry(ISDataPayLoad aPayload)
    {
    // The checks run in this order and the first match wins, so a payload that is an instance of
    // more than one of these types is handled only by the earliest branch.
    if (aPayload instanceof CSDataStructTechQuery)
      {
      this.pQuery = (CSDataStructTechQuery) aPayload;
      // Start index, count, items per page and total result are copied from the query structure,
      // so the inherited paging reflects the last query structure added.
      this.setStartIndex(pQuery.getStartIndex());
      this.setCount(pQuery.getCount());
      this.setItemperpage(pQuery.getItemPerpage());
      this.setTotalResult(this.pQuery.getTotalResult());
      }
    else if (aPayload instanceof CSDataStructTech)
      {
      this.pStructTech = (CSDataStructTech)aPayload;
      // Only the title is taken from this structure; the structure itself stays reachable through
      // getStructTech.
      this.setTitle(pStructTech.getTitle());
      }
    else if (aPayload instanceof CSDataStructTechComm)
      {
      // Stored but not copied onto the query; callers read it back with getTechComm.
      this.pTechComm = (CSDataStructTechComm)aPayload;
      }
    else
      {
      // Only payloads that matched none of the technical types are kept as result entries.
      getListPayloadEntry().add(aPayload);
      }
    }

  /*-------------------------------------------------------------------------*/
  /**
   * @return Returns the pStructTech.
   */
  public CSDataStructTech getStructTech()
    {
    return (pStructTech);
    }

  /*-------------------------------------------------------------------------*/
  /**
   * @return Returns the pTechComm.
   */
  public CSDataStructTechComm getTechComm()
    {
    return (pTechComm);
    }

  /*-------------------------------------------------------------------------*/
  /**
   * @return Returns the pQuery.
   */
  public CSDataStructTechQuery getQuery()
    {
    return (pQuery);
    }

  /*-------------------------------------------------------------------------*/
  /**
   * @param pStructTech The pStructTech to set.
   */
  public void setStructTech(CSDataStructTech pStructTech)
    {
    this.pStructTech = pStructTech;
    }

  /*-------------------------------------------------------------------------*/
  /**
   * @param pTechComm The pTechComm to set.
   */
  public void setTechComm(CSDataStructTechComm pTechComm)
    {
    this.pTechComm = pTechComm;
    }

  /*-------------------------------------------------------------------------*/
  /**
   * @param pQuery The pQuery to set.
   */
  public void setQuery(CSDataStructTechQuery pQuery)
    {
    // Unlike addPayloadEntry, this does not copy the start index, count, items per page or total
    // result onto the query.
    this.pQuery = pQuery;
    }

  }
