/*
 * Turns start-element events from a trace definition into a configured CTraceCli. A trace element
 * records the client name and on/off flag. A server element then creates the client from those
 * values plus a host and port. Chanel and module elements configure that client. Order matters:
 * chanel and module call into pTraceCli, which stays null until a server element has been handled.
 */
package com.ixvodex.tracecli;

import com.ixvodex.util.xml.CAbstractSaxHandler;
import com.ixvodex.util.xml.CXmlAttributs;

class CTraceDefHandler extends CAbstractSaxHandler {
	
	public static final String TAG_TRACE 	= "trace";
	public static final String TAG_SERVER 	= "server";
	public static final String NODE_CHANEL 	= "chanel";
	public static final String NODE_MODULE 	= "module";

	public static final String ATTR_NAME 	= "name";
	public static final String ATTR_HOST 	= "host";
	public static final String ATTR_PORT 	= "port";
	public static final String ATTR_LEVEL 	= "level";
	public static final String ATTR_ON	 	= "on";
	
	private String 		pClientName	= null;
	
	private CTraceCli 	pTraceCli 	= null;
	private boolean		pTraceOn	= false;

	/**
	 * Returns null when no server element has been parsed.
	 */
	CTraceCli getTraceCli() {
		return pTraceCli;
	}

	@Override
	public void startElement( String aName, CXmlAttributs attrs, String aContent ) throws Exception {
		// Names other than the four known tags fall through every branch and are ignored; element
		// text in aContent is not read.
		if ( aName.equals( TAG_TRACE )	)	startElementTrace(attrs);
		else
		if ( aName.equals( TAG_SERVER )	)	startElementServer(attrs);
		else
		if ( aName.equals( NODE_CHANEL )	)	startElementChanel(attrs);
		else
		if ( aName.equals( NODE_MODULE ) )	startElementModule( attrs );

	}

	private void startElementChanel(CXmlAttributs attrs) throws Exception {
		String wChanel  = attrs.getProperty( ATTR_NAME );
		// Integer.parseInt throws NumberFormatException when the level attribute is absent or not
		// numeric, and that exception escapes the parse.
		int    wLevel   = Integer.parseInt( attrs.getProperty( ATTR_LEVEL ) );
		boolean wOn     = attrs.getOnOffProperty( ATTR_ON );
		pTraceCli.newChanel( wOn , wChanel, wLevel );
	}

	private void startElementModule(CXmlAttributs attrs) throws Exception {
		String wModule = attrs.getProperty( ATTR_NAME );
		boolean wEnabled = attrs.getOnOffProperty( ATTR_ON );
		pTraceCli.setModuleFilter( wModule , wEnabled );
	}

	private void startElementServer(CXmlAttributs attrs) throws Exception {
		String wDefaultHost	= attrs.getProperty( ATTR_HOST );
		int wDefaultPort	= Integer.parseInt( attrs.getProperty( ATTR_PORT ) );
		// Name and on flag come from an earlier trace element; without one they are still null and
		// false.
		pTraceCli = new CTraceCli( pClientName , pTraceOn , wDefaultHost , wDefaultPort );
	}

	private void startElementTrace(CXmlAttributs attrs) throws Exception {
		pClientName = attrs.getProperty( ATTR_NAME );
		pTraceOn = attrs.getOnOffProperty( ATTR_ON );

	}


}
