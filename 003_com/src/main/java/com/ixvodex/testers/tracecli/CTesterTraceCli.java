/*
 * Interactive console tester for the trace client library. monitorCommand dispatches each command
 * word to a display method, which reads its optional arguments from the tokenizer, calls the trace
 * classes and writes a reply through addLine and addLineAndPrompt. open stores a client and its
 * channel in the two fields that close, local, trace and trexp then use, so those commands expect
 * a prior open; def and close leave both fields null. Every handler catches Throwable and reports
 * it in the reply instead of letting it reach the console loop.
 */
package com.ixvodex.testers.tracecli;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.CTraceCli;
import com.ixvodex.tracecli.CTraceCliChanel;
import com.ixvodex.tracecli.CTraceCliFactory;
import com.ixvodex.tracecli.CTraceClock;
import com.ixvodex.tracecli.CTraceTimer;
import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CException;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.tester.CConsoleTester;
import com.ixvodex.util.tester.CTesterException;
import com.ixvodex.util.xml.CXmlFormater;

import java.text.DecimalFormat;
import java.util.StringTokenizer;

/** Testeur de console, programme principal de test  */
public class CTesterTraceCli extends CConsoleTester
{
	/**
	 * Command words, matched case-sensitively in monitorCommand and listed in buildHelp.
	 */
	private static final String CMDE_CLOSE		= "close";
	private static final String CMDE_EXCEP		= "exception";
	private static final String CMDE_LOCAL		= "local";
	private static final String CMDE_OPEN		= "open";
	private static final String CMDE_OPENDEF	= "def";
	private static final String CMDE_TIME		= "time";
	private static final String CMDE_TRACE		= "trace";
	private static final String CMDE_TREXP		= "trexp";
	
	private static final String[] CORRECTIONS = { "2002/11/14: Création"	};	// Corrections
	/**
	 * Only this token, in any case, makes tokenToBoolean return true; every other token gives
	 * false.
	 */
	private static final String ON = "on";

	/** Version majeure de ce testeur */
	private static final String VERSION	= "20021114" ;  
	
	/** Nom du client de trace initial */
	private static final String TRACE_CLIENT_NAME = "TRCLI1";
	
	/** Entry point. */
    public static void main( String[] aArgs ) 
	{
    	// Runs the console loop with this tester; any Throwable that escapes it is printed and
    	// ends the process with status 1.
    	try 
	    {
			CConsoleTester.main(new CTesterTraceCli( aArgs ) );
    	}
    	catch ( Throwable e )
		{
			System.out.println( "main(): EXCEPTION\n" );
			System.out.println( CException.eInString(e) );
			System.exit( 1 );
        }
    }
	/** formateur d'affichage décimal */
	private final DecimalFormat pformat;
	/** Canal de trace courant */
	private CTraceCliChanel  pTraceChanel = null;
	/** Client de trace courant */
	private CTraceCli   pTraceCli = null;
	/*******************************************************************************
	 * Constructeur.
	 * 
	 * @param aArgs : tableau d'arguments
	 * @exception CTesterException : Exception remontée au top player via le constructeur
	 ******************************************************************************/
    public CTesterTraceCli(String  aArgs[] ) throws CTesterException 
	{
		super(aArgs);
	    // Exactly three fraction digits, so a duration of 12.5 is shown as 12.500, with separators
	    // from the default locale.
	    pformat = new DecimalFormat();
	    pformat.setMinimumFractionDigits( 3 );
	    pformat.setMaximumFractionDigits( 3 );

	}
    /** Construction du help. */	
    protected void  buildHelp( StringBuilder aHelp ) 
    {
    	// The base help comes first, then one line for each command of this console with its
    	// optional arguments.
    	super.buildHelp( aHelp );
         
    	//                              Puis la liste des commandes "propres" à cette console
    	aHelp.append( CMDE_OPENDEF  ).append( " [host]\n"  );
    	aHelp.append( CMDE_OPEN     ).append( " [level][host][port][on/off]\n"  );
    	aHelp.append( CMDE_CLOSE    ).append( '\n'  );
    	aHelp.append( CMDE_LOCAL ).append( " [on/off]\n"  );
    	aHelp.append( CMDE_TRACE    ).append( " [n]\n"  );
    	aHelp.append( CMDE_TREXP    ).append( " [n]\n"  );
    	aHelp.append( CMDE_EXCEP    ).append( " [n]\n"  );
    	aHelp.append( CMDE_TIME ).append( "\n"  );
    }
	// --------------------------------------------------------------------
	//     Fermeture du client
	// --------------------------------------------------------------------
	private void displayClose( String aCommandLine, StringTokenizer aST )
	{
		// message de réponse
		StringBuilder wSB = new StringBuilder(1024).append( CMDE_CLOSE ).append(':');	
		try 
		{
			// Uses the client opened by open; with none open, the resulting exception text goes
			// into the reply instead of OK.
			pTraceCli.destroyAllChanels();
			// Both fields are cleared so that later commands no longer reach the destroyed client.
			pTraceCli = null;
			pTraceChanel = null;
			// Commande OK
			wSB.append( "OK" );
		}
		catch ( Throwable e )
		{
			wSB.append(  CException.eInString(e) );
		}
		super.addLineAndPrompt( 1, wSB.toString() );
	}
	/**
	 * Builds a CException with code 999 and one numbered complement per requested message; zero or
	 * a negative count adds none, and aNbMess 2 gives complements numbered 0 and 1.
	 */
	private Exception buildException( int aNbMess)
	{
		CException  wE = new CException( 999, "message initial" );
		for ( int  wI = 0; wI < aNbMess; wI++ )
		{
			wE.addComplement( "message complémentaire n°" + wI );
		}
		return wE;
	}
	private void displayException( String aCommandLine, StringTokenizer aST )
	{
		// message de réponse
		StringBuilder wSB = new StringBuilder(1024).append( CMDE_EXCEP ).append(':');	
		try 
		{
			// Works without an open client, because the exception is only formatted through a
			// standalone CTraceBuffer and echoed in the reply.
			int wNbMess = 0;
			// A non-numeric count falls back to tokenToInt's 1515.
			if ( aST.hasMoreTokens() )
				wNbMess = tokenToInt( aST.nextToken() );
			Exception wE = buildException( wNbMess );
			CTraceBuffer wTB = new CTraceBuffer();
			wTB.appendThrowableDescr( wE );
			wSB.append( '\n'  );
			wSB.append( wTB.toString() );
			wSB.append( '\n'  );
		}
		catch ( Throwable e )
		{
			wSB.append(  CException.eInString(e) );
		}
		addLineAndPrompt( 1, wSB.toString() );
	}
	// --------------------------------------------------------------------
	//     les autres commandes
	// --------------------------------------------------------------------
	private void displayLocal( String aCommandLine, StringTokenizer aST )
	{
		// message de réponse
		StringBuilder wSB = new StringBuilder(1024).append( CMDE_LOCAL ).append(':');	
		try 
		{
			boolean wTraceLocalOn;
			// Without an argument, the local trace file is switched off.
			wTraceLocalOn = false;

			if ( aST.hasMoreTokens() )
				wTraceLocalOn = tokenToBoolean( aST.nextToken() );

			// The reply records both the requested flag and the value the client reports after
			// setting it, so any mismatch is visible.
			CStringFacilities.addInStringDescr( wSB, "TraceLocalOn", wTraceLocalOn );

   			pTraceCli.setLocalTraceFileOn( wTraceLocalOn );
			CStringFacilities.addInStringDescr( wSB, "isLocalTraceFileOn", pTraceCli.isLocalTraceFileOn() );
			wSB.append( "OK");
		}
		catch ( Throwable e )
		{
			wSB.append(  CException.eInString(e) );
		}
		addLineAndPrompt( 1, wSB.toString() );
	}
	// --------------------------------------------------------------------
	//     Ouverture du client
	// --------------------------------------------------------------------
	private void displayOpen( String aCommandLine, StringTokenizer aST )
	{
		addLine( "open start" );
		try 
		{
			// Defaults come from getArgInt(4) for the level, getArg(2) for the host and
			// getArgInt(3) for the port; local tracing is on only when getArg(1) equals traceon,
			// ignoring case.
			int wLevel = getArgInt( 4 );
			String wHost = getArg( 2 );
			int wPort = getArgInt( 3 );
			boolean wTraceLocalOn = "traceon".equalsIgnoreCase(  getArg( 1 ) );

			// Tokens after the command override the defaults in the order level, host, port,
			// on/off; for example, open 5 srv keeps the default port and local flag.
			if ( aST.hasMoreTokens() )
				wLevel = tokenToInt( aST.nextToken() );
			if ( aST.hasMoreTokens() )
				wHost = aST.nextToken();
			if ( aST.hasMoreTokens() )
				wPort = tokenToInt( aST.nextToken() );
			if ( aST.hasMoreTokens() )
				wTraceLocalOn = tokenToBoolean( aST.nextToken() );
	
			addLineDescr( "Level",          wLevel );
			addLineDescr( "Host",           wHost  );
			addLineDescr( "Port",           wPort  );
			addLineDescr( "TraceLocalOn",   wTraceLocalOn );

			// The client is created under TRACE_CLIENT_NAME, and the current channel is then
			// looked up by that same name.
			pTraceCli = new CTraceCli( TRACE_CLIENT_NAME, true, wHost, wPort, wLevel );
			
			pTraceCli.setLocalTraceFileOn( wTraceLocalOn );
			pTraceChanel = pTraceCli.getChanel( TRACE_CLIENT_NAME );
			addLineDescr( "isLocalTraceFileOn", pTraceCli.isLocalTraceFileOn() );
			super.addLineAndPrompt( "open OK" );
		}
		catch ( Throwable e )
		{
			// On failure the exception is printed; the fields keep what they held before, or hold
			// the new client if only a later step failed.
			addLine( e );
			super.addLineAndPrompt( "open KO" );
		}
	}
	// --------------------------------------------------------------------
	//     Ouverture du client avec la DEF
	// --------------------------------------------------------------------
	private void displayOpenDef( String aCommandLine, StringTokenizer aST )
	{
		super.addLine( "defstart" );
		try 
		{
			// The host defaults to localhost, and an optional token is inserted into the XML text
			// as it is.
			String wHost = "localhost";
			if ( aST.hasMoreTokens() )
				wHost = aST.nextToken();

			StringBuilder  wDef = new StringBuilder( 1024 );
			// Fixed definition: client TRCLI02 on port 1515 with channels CH01 and CH02 at level
			// 9, where CH02 also enables the protocol module.
			wDef.append( "<trace name=\"TRCLI02\" on=\"on\">" );
			wDef.append( "<server host=\"" + wHost + "\" port=\"1515\" />" );
				wDef.append( "<chanels>" );
				wDef.append( "<chanel name=\"CH01\" level=\"9\" on=\"on\" />" );
				wDef.append( "<chanel name=\"CH02\" level=\"9\" on=\"on\" >" );
				wDef.append( "<module name=\"protocol\" on=\"on\" />" );
				wDef.append( "</chanel>" );
				wDef.append( "</chanels>" );
			wDef.append( "</trace>" );

			CXmlFormater wXmlFormater = new CXmlFormater( );
			// The indented form is used only for display and for the first trace; the factory
			// receives the unformatted string.
			String wFormatedDef = wXmlFormater.format( wDef.toString() );
			addLine( wFormatedDef );

			//   les connections

			pTraceCli = CTraceCliFactory.buildTraceCli( wDef.toString() );
			addLine( pTraceCli.toStringDescrFull() );
			// Traces go to the default channel, then to CH01 and CH02 fetched by name, each of
			// which writes a line and its own description.
			pTraceChanel = pTraceCli.getDefaultChanel();
			pTraceChanel.trace( this, 1, "Définition:\n" + wFormatedDef );
			pTraceChanel.trace( this, 1, pTraceCli.toStringDescrWithModules() );
			//   on positionne un canal..
			CTraceCliChanel wC1 = pTraceCli.getChanel( "CH01" );
			wC1.trace( this, 1, "Trace dans canal CH01" );
			wC1.trace( this, 1, wC1.toStringDescr() );
			CTraceCliChanel wC2 = pTraceCli.getChanel( "CH02" );
			wC2.trace( this, 1, "Trace dans canal CH02" );
			wC2.trace( this, 1, wC2.toStringDescr() );
			
			// The client lives only for this command: its channels are destroyed and both fields
			// are cleared, so a later trace or close finds no client.
			pTraceCli.destroyAllChanels();
			pTraceCli = null;
			pTraceChanel = null;
			addLine( "destroyAllChanels" );
			addLineAndPrompt( "def OK" );
		}
		catch ( Throwable e )
		{
			addLine( e );
			addLineAndPrompt( "def KO" );
		}
	}
	// --------------------------------------------------------------------
	//     Une trace de l'heure
	// --------------------------------------------------------------------
	private void displayTime( String aCommandLine, StringTokenizer aST )
	{
		// message de réponse
		StringBuilder wSB = new StringBuilder(1024).append(  CMDE_TIME  ).append(':');			
		try 
		{
			wSB.append( '\n');
			// The timer measures a single CTraceClock construction and formatting call.
			CTraceTimer  wTimer = new CTraceTimer();  
			wTimer.start();
			CTraceClock  wClock = new CTraceClock();  
			wSB.append( "CTraceClock.getMMSSmmmxxx() : " + wClock.getSSmmmxxx()  );
			wTimer.stop();
			wSB.append( '\n');
			wSB.append( "wTimer.getDuration() :        " + wTimer.getDuration()  );
			wSB.append( '\n');
			wSB.append( "OK");
			// Fifty samples taken about 10 ms apart, each pairing System.currentTimeMillis
			// formatted by time2StringMMSSmmm with the clock's own string, so the two time sources
			// can be compared line by line.
			for ( int wI = 0; wI < 50; wI++ )
			{
				long wNowA = System.currentTimeMillis();
				String wNowB = wClock.getSSmmmxxx();
				Thread.sleep( 10, 0 );
				wSB.append( '\n' )
					.append( CStringFacilities.time2StringMMSSmmm( wNowA ) ).append( ' ' )
					.append( wNowB   );
			}
		}
		catch ( Throwable e )
		{
			wSB.append(  CException.eInString(e) );
		}
		super.addLineAndPrompt( 1, wSB.toString() );
	}
	// --------------------------------------------------------------------
	//     trace with exception
	// --------------------------------------------------------------------
	private void displayTraceException( String aCommandLine, StringTokenizer aST )
	{
		// message de réponse
		StringBuilder wSB = new StringBuilder(1024).append( CMDE_TREXP ).append(':');	
		try 
		{
			// The arguments are the number of complement messages, then how many times to trace; a
			// count below 1 is raised to 1, so trexp 3 traces one exception with three
			// complements.
			int wNbMess = 0;
			if ( aST.hasMoreTokens() )
				wNbMess = tokenToInt( aST.nextToken() );
			Exception wE = buildException( wNbMess );
			ITracer wTracer = pTraceCli.getDefaultTracer();
			int wNbTrace = 0;
			if ( aST.hasMoreTokens() )
				wNbTrace = tokenToInt( aST.nextToken() );
			if ( wNbTrace < 1 )
				wNbTrace = 1;
			for ( int wI = 0; wI < wNbTrace; wI++ ) 
			{
				// Each call traces the same exception object through the default tracer of the
				// open client.
				wTracer.trace( this, "CMDE_TREXP", wE );
			}
		}
		catch ( Throwable e )
		{
			wSB.append(  CException.eInString(e) );
		}
		super.addLineAndPrompt( 1, wSB.toString() );
	}
// --------------------------------------------------------------------
//     Une trace
// --------------------------------------------------------------------
	private void displayTrace( String aCommandLine, StringTokenizer aST )
	{
		// message de réponse
		StringBuilder wSB = new StringBuilder(1024).append(  CMDE_TRACE ).append(':');	
		try
		{
			// Defaults are 100 traces of kind 1 with no text; a second token of SB, in any case,
			// selects kind 2, and any other value selects kind 1.
			int    wMax  = 100;
			int    wKind =   1;
			String wText = null;
			if ( aST.hasMoreTokens() )
				wMax = tokenToInt( aST.nextToken() );
			if ( aST.hasMoreTokens() )
				wKind = aST.nextToken().equalsIgnoreCase("SB") ? 2 :1;
			// Only one more token is taken as text, and any later tokens are ignored.
			if ( aST.hasMoreTokens() )
				wText = aST.nextToken();
			CStringFacilities.addInStringDescr( wSB,  "NbTraceMax"  , wMax  );
			CStringFacilities.addInStringDescr( wSB,  "Kind"        , wKind == 1 ? "1, pop CTraceBuffer" : "2, new StringBuilder" );

			ITracer wTracer = pTraceCli.getDefaultTracer();
			// With no default tracer, nothing is traced and no duration is reported.
			if ( wTracer == null )
			{
				wSB.append( "no Default Tracer !");
			}
			else
			{
				// The tracer's own timer brackets the whole loop, and its duration is formatted
				// with pformat's three decimals.
				wTracer.startTimer();
				if ( wKind == 1 ) // pop
				{
					for ( int wI = 0; wI < wMax; wI++ )
					{
						// Each iteration borrows a buffer from the tracer, fills it with the
						// method name, index, kind and optional text, traces it at level 1 and
						// hands it back with pushTraceBuffer.
						CTraceBuffer  wTraceBuffer = wTracer.popTraceBuffer();
						wTraceBuffer.appendMethodName( "displayTrace" );
						wTraceBuffer.appendDescr( "wI", wI );
						wTraceBuffer.appendDescr( "wKind",  wKind  );
						if ( wText != null )
							wTraceBuffer.appendDescr( "wText",  new String[] { wText }  );
						wTracer.trace( this, 1, wTraceBuffer );
						wTracer.pushTraceBuffer( wTraceBuffer );
						wTraceBuffer = null;
					}
				}
				else
				{
					// This branch repeats the same pop, fill, trace and push steps as kind 1; only
					// the reported kind label differs.
					for ( int wI = 0; wI < wMax; wI++ )
					{
						CTraceBuffer  wTraceBuffer = wTracer.popTraceBuffer();
						wTraceBuffer.appendMethodName( "displayTrace" );
						wTraceBuffer.appendDescr( "wI", wI );
						wTraceBuffer.appendDescr( "wKind",  wKind  );
						if ( wText != null )
							wTraceBuffer.appendDescr( "wText",  new String[] { wText }  );
						wTracer.trace( this, 1, wTraceBuffer );
						wTracer.pushTraceBuffer( wTraceBuffer );
					}
				}
				wTracer.stopTimer();
				CStringFacilities.addInStringDescr( wSB, "Duration" , pformat.format( wTracer.getDuration() ) );
			}
			wSB.append( '\n').append( "OK");
		}
		catch ( Throwable e )
		{
			wSB.append(  CException.eInString(e) );
		}
		super.addLineAndPrompt( 1, wSB.toString() );
	}
	/**     Désallocation des ressources.*/
	public void disposeTester()
	{
		// Does nothing when no client is open; otherwise the channels are closed, rather than
		// destroyed as in close and def, and both fields are cleared.
		if ( pTraceCli != null )
		{
			pTraceCli.closeAllChanels();
			pTraceCli = null;
			pTraceChanel = null;
		}
	}
	/**     Correction list. */
	public String[]  getCorrections() 
	{
		return CORRECTIONS;
	}
	public String  getVersion()
	{
		return VERSION;
	}

	/**     Initialisation des ressources.*/
	public void initTester()
	{
	}

	/**     Suite de l'interpreteur de commandes.*/
	public boolean  monitorCommand( String aCommand, String aLine, StringTokenizer aST ) 
	{
		// Comparisons are exact and case-sensitive; false is returned only when the word matches
		// none of the eight commands.
		boolean wKnownCommand = true;
		if ( aCommand.equals( CMDE_OPENDEF ) )
		{
			displayOpenDef( aCommand, aST );
		}
		else if ( aCommand.equals( CMDE_OPEN ) )
		{
			displayOpen( aCommand, aST );
		}
		else if ( aCommand.equals( CMDE_CLOSE ) )
		{
			displayClose( aCommand, aST );
		}
		else if ( aCommand.equals( CMDE_TRACE ) )
		{
			displayTrace( aCommand, aST );
		}
		else if ( aCommand.equals( CMDE_TREXP ) )
		{
			displayTraceException( aCommand, aST );
		}
		else if ( aCommand.equals( CMDE_TIME ) )
		{
			displayTime( aCommand, aST );
		}
		else if ( aCommand.equals( CMDE_LOCAL ) )
		{
			displayLocal( aCommand, aST );
		}
		else if ( aCommand.equals( CMDE_EXCEP ) )
		{
			displayException( aCommand, aST );
		}
		else 
			wKnownCommand = false;

		return	wKnownCommand;
	}
	/** Convertit un token "on" & "off" en boolean. */
	private boolean tokenToBoolean( String aToken )
	{
		try 
		{
			// A null token would raise an exception here, which is swallowed and turns into false.
			return aToken.equalsIgnoreCase( ON );
		}
		catch ( Throwable e ) 
		{
		}
		return false;
	}		
	/** Convertit un token en int. */
	private int tokenToInt( String aToken )
	{
		try 
		{
			// Any parse failure returns 1515, so a non-numeric level, port or count becomes 1515;
			// for example, trace abc runs 1515 traces.
			return Integer.parseInt( aToken );
		}
		catch ( Throwable e ) 
		{
		}
		return 1515;
	}		

	

	
}
