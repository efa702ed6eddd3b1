package com.zenvonor.x3.shared.sdata.interfaces.spgm;

import java.util.List;

/**
 * 
 * Table AJASTK Contains the ERP / RESSOURCE / UUID association
 *
 */
public interface IX3Uuid {
	
	/**return errMes List of errors*/
	public	List<String>	getErrMes();
	
	/**@return fullUniqueX3Key : list of full keys*/
	public  List<String> getFullUniqueX3Key() ;
	
	/**
	 * @return GetResourceName List of resourcenames
	 */	 
	public List<String> getResourceName();
	
	/**
	 * @return GetUuid  list of uuids
	 */
	public List<String> getUuid() ;
	
	/**
	 * @return getX3Key  list of full keys with ERP 
	 */		
	public List<String> getX3Key();
	
	/** @return true if we have errors*/
	public boolean hasErrors(  );

}
