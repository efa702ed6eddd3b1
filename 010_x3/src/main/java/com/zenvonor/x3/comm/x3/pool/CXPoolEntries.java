package com.zenvonor.x3.comm.x3.pool;

import com.ixvodex.util.CConfigBase;
import com.ixvodex.util.CException;
import com.ixvodex.util.logging.IActivityConfig;
import com.ixvodex.util.xml.CLDomElement;
import com.ixvodex.x3.comm.client.ixvodex.pool.CPoolEntries;
import com.ixvodex.x3.comm.client.ixvodex.pool.CPoolEntriesConfig;
import com.ixvodex.x3.comm.client.ixvodex.pool.CPoolEntriesDef;

/**
 * The Class CXPoolEntries.
 */
public class CXPoolEntries extends CPoolEntries {

  /**
   * Instantiates a new c x pool entries.
   * @param aPool the a pool
   * @param aElt the a elt
   * @param actCfg the act cfg
   * @throws CException the c exception
   */
  public CXPoolEntries(CBridgePool aPool, CLDomElement aElt, IActivityConfig actCfg) throws CException {
    // The XML element is wrapped in a CXPoolEntriesDef before the main constructor runs.
    this(aPool, new CXPoolEntriesDef(aPool, aElt), actCfg);
  }

  /**
   * Instantiates a new c x pool entries.
   * @param pool the pool
   * @param aDef the definition
   * @param actCfg the act cfg
   * @throws CException the c exception
   */
  public CXPoolEntries(CBridgePool pool, CPoolEntriesDef aDef, IActivityConfig actCfg) throws CException {
    super(pool, aDef, actCfg);
  }

  /**
   * Builds the config of these pool entries from the father pool config.
   * @param aPoolEntries the pool entries
   * @param aId the id
   * @param aPoolConfig the pool config
   * @return the pool entries config
   */
  protected CPoolEntriesConfig newPoolEntriesConfig(CPoolEntries aPoolEntries, String aId, CConfigBase aPoolConfig) {

    // The arguments passed in are not used; the config is always built from this entry's id and
    // its father pool's config.
    return new CXPoolEntriesConfig(this, this.getId(), this.getFatherPool().getPoolConfig());
  }

}
