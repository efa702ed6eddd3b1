package com.zenvonor.x3.shared.sdata.interfaces.spgm;

import java.util.List;

/**
 * 
 * to list all info needed on endpoint
 *
 */
public interface IEndPointList {

	/**@return the alias*/
	public List<String>	getAlias( );
	
	
	/**@return the prio*/
	public List<String>	getPrio( ); 
	
	/**@return the raw URL*/
	public List<String>	getRawUrl( ) ;
	
	/**@return the url*/
	public List<String> getUrl( ) ;
	
	/**
	 * get the endpoint from the alias
	 * @param alias : alias
	 * @return endpoint 
	 */
	public String getUrlFromAlias( String alias ) ;
	
	/**
	 * get the alias from url
	 * @param url : endpoint
	 * @return alias 
	 */
	public String getAliasFromUrl( String url ) ;

	/**  
	 * set the raw urls, it is typically pResponse.getLinkTo 
	 * @param pRawUrl List<String>
	 */
	public void setRawUrl(List<String> pRawUrl) ;

	/**
	 * @return size the size of the list 
	 */
	public int size() ;

}
