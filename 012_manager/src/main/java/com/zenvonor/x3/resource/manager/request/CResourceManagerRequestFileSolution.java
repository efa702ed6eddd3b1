/*
 * Concrete file request tied only to a solution, with no folder, adding nothing to its parent.
 */
package com.zenvonor.x3.resource.manager.request;

import com.zenvonor.x3.shared.bundles.pool.IX3Solution;

public class CResourceManagerRequestFileSolution extends CResourceManagerRequestFile {
  
  public CResourceManagerRequestFileSolution(IX3Solution aSolution, String aFileName, String aExtension) {
    super(aSolution, aFileName, aExtension);
  }
}
