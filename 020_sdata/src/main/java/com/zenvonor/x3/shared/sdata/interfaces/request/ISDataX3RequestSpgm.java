package com.zenvonor.x3.shared.sdata.interfaces.request;

/**
 * The Interface ISDataX3RequestSpgm.
 * 
 */
public interface ISDataX3RequestSpgm extends ISDataX3Request {

	/**
	 * Execute.
	 * 
	 * @return the object
	 * @throws Exception 
	 */
	Object execute() throws Exception;
	
	/**
	 * Gets the user.
	 * 
	 * @return the user
	 */
	String getUser();
	
	/**
	 * Gets the password.
	 * 
	 * @return the password
	 */
	String getPassword();
	
	/**
	 * Gets the pool id.
	 * 
	 * @return the pool id
	 */
	String getPoolId();
	
	/**
	 * Gets the pool alias.
	 * 
	 * @return the pool alias
	 */
	String getPoolAlias();
	
	/**
	 * Sets the user.
	 * 
	 * @param aUser
	 *            the new user
	 */
	void setUser(String aUser);

	/**
	 * Sets the password.
	 * 
	 * @param aPassword
	 *            the new password
	 */
	void setPassword(String aPassword);
	
	/**
	 * Sets the pool id.
	 * 
	 * @param aPoolId
	 *            the new pool id
	 */
	void setPoolId(String aPoolId);
	
	/**
	 * Sets the pool alias.
	 * 
	 * @param aPoolAlias
	 *            the new pool alias
	 */
	void setPoolAlias(String aPoolAlias);

}
