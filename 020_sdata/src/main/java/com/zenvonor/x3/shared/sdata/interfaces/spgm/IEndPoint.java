package com.zenvonor.x3.shared.sdata.interfaces.spgm;

/**
 * 
 * general infos about endpoint needed by all SPY programs 
 *
 */
public interface IEndPoint {
	
	/**
	 * set dbg host 
	 * @param pDbgHost the host to set 
	 */
	 public void setDbgHost(String pDbgHost) ;
	 
	 /**
	  * set dbg port
	  * @param pDbgPort the port to set 
	 */
	 public void setDbgPort(int pDbgPort) ;
	 
	 /**
	  *  set dbg opn
	  * @param pDbgOpn  the operation to set
	 */
	 public void setDbgOpn(short pDbgOpn) ;
	 
	 /**
	  * 
		 *get alias 
		 * @return the alias
	 */
	 
	 public String getAlias();
	 
	 /**
	  * 
		 *get endpoint 
		 * @return the endpoint 
	  */
	 public String getEndpoint() ;
	 
	/**
	 * 
	 * @return the priority
	 */
	public int getPriority() ;
}
