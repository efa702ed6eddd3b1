/*
 * Error codes and exception constructors for temp-file failures; each constructor passes its
 * arguments on to CException. whyToString turns the three local codes into their names and hands
 * any other code to the superclass. CFileTempUtilities uses these codes when it throws
 * CMailException.
 */
package com.zenvonor.x3.runtime.bundle.mailclient;

import com.ixvodex.util.CException;

/**
 * CFileTempUtilException
 */
public class CFileTempUtilException extends CException
{
	private static final long serialVersionUID = 1L ;
	
	public static final int MALFORMED_URL = 201 ;
	public static final int FILE_NOT_FOUND = 202 ;
	public static final int IO_ERROR = 203 ;
	
	/**
	 * CFileTempUtilException
	 */
	public CFileTempUtilException(int aWhy)
	{
		super(aWhy) ;
	}

	/**
	 * CFileTempUtilException
	 */
	public CFileTempUtilException(int aWhy, String aMessage)
	{
		super(aWhy, aMessage) ;
	}
	

	/**
	 * CFileTempUtilException
	 */
	public CFileTempUtilException(int aWhy, Throwable aThrowable)
	{
		super(aWhy, aThrowable) ;
	}

	/**
	 * CFileTempUtilException
	 */
	public CFileTempUtilException(int aWhy, String aMessage, Throwable aThrowable)
	{
		// Unlike the two-argument Throwable constructor, here the throwable goes to the superclass
		// inside a one-element Object array.
		super(aWhy, aMessage, new Object[]{aThrowable}) ;
	}
		
	/**
	 * whyToString
	 */
	public String whyToString(int aWhy)
	{
		switch (aWhy)
		{
			case MALFORMED_URL:return "MALFORMED_URL" ;
			case FILE_NOT_FOUND:return "FILE_NOT_FOUND" ;
			case IO_ERROR:return "IO_ERROR" ;
			default:return super.whyToString(aWhy) ;				
		}
	}
}
