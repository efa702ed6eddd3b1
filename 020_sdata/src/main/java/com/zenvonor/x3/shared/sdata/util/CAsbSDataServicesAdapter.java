/*
 * An abstract SData service base. It passes an install data path to CServiceBase and leaves
 * subclasses to resolve a contract adapter from an application, a contract and a dataset.
 */
package com.zenvonor.x3.shared.sdata.util;

import com.zenvonor.x3.shared.bundles.CServiceBase;
import com.zenvonor.x3.shared.sdata.interfaces.IContractAdapter;
import com.zenvonor.x3.shared.sdata.interfaces.services.IServiceSdataAdapter;

public abstract class CAsbSDataServicesAdapter extends CServiceBase implements IServiceSdataAdapter {
  
  
 
  /***
   * @param aApplication sdata Id sdata nomalisé path=/?/?/?
   * @param aContract
   * @param aDataset
   */
  
  abstract public IContractAdapter  getAdapter(String aApplication, String aContract, String aDataset);

  /**
   * Hands the install data path to CServiceBase.
   */
  public CAsbSDataServicesAdapter(String installDataPath) {
    super(installDataPath);
  }
 

}
