package com.zenvonor.x3.runtime.bundle.mailclient;

/**
 * CMail Proxy Mail
 */
public class CMail extends CMailAbstract
{

	/**
	 * Constructor
	 * @throws Exception
	 */
	CMail() throws Exception
	{
		// All behaviour comes from CMailAbstract; this class adds only a package-private
		// constructor.
		super() ;
	}
}
