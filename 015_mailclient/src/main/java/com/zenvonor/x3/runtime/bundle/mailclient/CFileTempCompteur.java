/*
 * Process-wide sequence numbers come from one static instance; calcNext is synchronized so
 * concurrent callers each get a distinct value, the first call returning 1.
 */
package com.zenvonor.x3.runtime.bundle.mailclient;

/**
 * CFileTempCompteur
 */
public class CFileTempCompteur
{
	private static CFileTempCompteur sCompteur = new CFileTempCompteur() ;
	
	
	/**
	 * getNext
	 */
	static int getNext()
	{
		return sCompteur.calcNext() ;
	}
	
	
	
	
	
	private int pCompteur = 0 ;
	
	/**
	 * Constructor
	 */
	private CFileTempCompteur()
	{
		super() ;
	}
		
	/**
	 * calcNext
	 * @return the incremented counter value
	 */
	private synchronized int calcNext()
	{
		this.pCompteur ++ ;
		return this.pCompteur ;
	}
}
