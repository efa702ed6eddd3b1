/*
 * Parser exception carrying a reason code, with PARAMS_WRONG as its own code and every other code
 * named by the parent class.
 */
package com.ixvodex.trace;

public class CXmlException extends CException
{
	private static final long serialVersionUID = 3763098565714589746L;
	
	static final public int PARAMS_WRONG = 1;
	final static private String SYSTEMID = "com.ixvodex.trace.CXmlParser";

	private int pLineNumber=0;
	private int pColumnNumber=0;

	public CXmlException(int aWhy)
	{
		super(aWhy);
	}
	public CXmlException(int aWhy, String aMessage)
	{
		super(aWhy, aMessage);
	}
	public CXmlException(int aWhy, String aMessage, int aLineNumber, int aColumnNumber)
	{
		super(aWhy, aMessage);
	}
	public String getSystemId()
	{
		return SYSTEMID;
	}
	/**
	 * Line and column fields are returned as decimal text and read "0" while they keep their
	 * initial values.
	 */
	public String getLineNumber()
	{
		return String.valueOf(pLineNumber);
	}
	public String getColumnNumber()
	{	
		return String.valueOf(pColumnNumber);
	}
	@Override
	public String whyToString(int aWhy)
	{
		// Maps PARAMS_WRONG to its name and hands any other code to CException's mapping.
		switch(aWhy)
		{
			case PARAMS_WRONG: return "PARAMS_WRONG";
			default:
				return super.whyToString(aWhy);
		}
	}
	
}
