package com.zenvonor.x3.comm.x3.pool;

import com.ixvodex.util.xml.CLDomNodeList;
import com.ixvodex.x3.comm.client.ixvodex.pool.CIxvodexPool;
import com.zenvonor.x3.shared.bundles.annotation.X3Context;
import com.zenvonor.x3.shared.bundles.context.ICommContext;
import com.zenvonor.x3.shared.bundles.pool.IPoolConfig;

/**
 * The Class CPoolConfig.
 */
public class CPoolConfig implements IPoolConfig {

  /** The p pool id. */
  private final String pPoolId;

  /**
   * Instantiates a new c pool config.
   * @param aPoolId the a pool id
   */
  public CPoolConfig(String aPoolId) {
    // The id is fixed at construction and cannot change.
    super();
    pPoolId = aPoolId;
  }

  /**
   * Gets the X3 context.
   * @return the X3 context
   */
  @X3Context
  public ICommContext getX3Context() {

    // Always returns null here; the @X3Context annotation marks it, and the code that uses it
    // expects a working value at run time.
    return null;
  }

  /**
   * Gets the pool id this config depends on.
   * @return the pool id
   */
  public String getDependPoolId() {
    return pPoolId;
  }

  /**
   * Gets the pool entries definitions of the given pool.
   * @param aPool the pool
   * @return the pool entries definitions
   * @throws Exception the exception
   */
  public CLDomNodeList getPoolEntriesElement(CIxvodexPool aPool) throws Exception {
    // Reads the definitions held by the given pool, not by this config, so the pool must already
    // have its definitions set.
    return aPool.getPoolDefs().getPoolEntriesDefs();

  }

}
