/*
 * Base request that holds the solution it works on; exec here does nothing and returns null.
 */
package com.zenvonor.x3.resource.manager.request;

import com.zenvonor.x3.shared.bundles.pool.IX3Solution;
import com.zenvonor.x3.shared.bundles.x3world.CSolution;

public class CResourceManagerRequestX3PUB extends CResourceManagerRequest {

  IX3Solution pSolution;

  public CResourceManagerRequestX3PUB(IX3Solution aSolution) {
    super();
    pSolution = aSolution;
  }

  @Override
  public CResourceManagerReply exec() {
    return null;
  }
  
  public IX3Solution getSolution() {
    return pSolution;
  }

  /**
   * The setter takes a CSolution, while the field and the getter use IX3Solution.
   */
  public void setSolution(CSolution pSolution) {
    this.pSolution = pSolution;
  }

}
