package com.zenvonor.x3.shared.sdata.interfaces.spgm;

/**
* 
*	Common ERP resource 
*
*/
public interface IErpResource {
	
	 /**
	  * getResourceName
	  * @return the resource name
	  */
	public String getResourceName() ;
	 
	 
	 /**
	  * getErpKey 
	  * @return the ERP key
	  */
	 public String getErpKey();
	 
	 /**
	  * isDelete 
	  * @return true if the resource is deleted
	  */
	 public boolean isDelete();
	 

}
