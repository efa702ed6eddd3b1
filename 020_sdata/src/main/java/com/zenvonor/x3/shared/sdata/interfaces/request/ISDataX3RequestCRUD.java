package com.zenvonor.x3.shared.sdata.interfaces.request;

/**
 * The Interface ISDataX3RequestCRUD.
 * 
 */
public interface ISDataX3RequestCRUD extends ISDataX3RequestStc {

	/**
	 * Gets the action.
	 * 
	 * @return the action
	 */
	String getAction();
	
}
