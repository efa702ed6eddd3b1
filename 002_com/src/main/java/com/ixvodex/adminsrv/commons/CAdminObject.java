/*
 * Base for admin objects that send messages, logging and tracing through the CAdminContext given
 * at construction. Message methods (addMsgInfo, addMsgWarning, addMessageError) pass their
 * arguments straight to the context. Log methods write to the context's main log only when one is
 * present, and most of them also send the text to the context's tracer, which emits only when call
 * tracing is on. Separate config and repository logs take files, titles and collections through
 * logConfig and logRepository, and each of these leaves a pointer line in the main log. Formatted
 * variants build their text with String.format and then follow the plain logWrite path.
 */
package com.ixvodex.adminsrv.commons;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.util.CStringFacilities;
import com.ixvodex.util.CXFileText;
import com.ixvodex.util.CXListUtils;
import com.ixvodex.util.CXStringUtils;
import com.ixvodex.util.IXLog;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Element;

/***********************************************************************************************************************
 * Lib Admin : Classe gÚnÚrique.
 **********************************************************************************************************************/
public class CAdminObject extends CAdminLib implements IXLog, IAdminReplyMsg
   {
   /**
    * Set only by the one-argument constructor, after its null check. Every delegating method below
    * reads it without testing it again.
    */
   private CAdminContext pContext = null;  

   /*------------------------------------------------------------------------------------------------------------------
   * Sans contexte : l'assertion Úchoue toujours.
   ------------------------------------------------------------------------------------------------------------------*/
   public CAdminObject() throws Exception
      {
      super();
      CAdminError.assertNotNull( null );
      }

   public CAdminObject( CAdminContext aContext ) throws Exception 
      {
      super();
      // The context is checked before it is stored because no other method guards against a
      // missing context.
      CAdminError.assertNotNull( aContext );
      pContext = aContext;
      }

   public String addMsgInfo( String aMsgInfo, String aP1 )
      {
      return pContext.addMsgInfo( aMsgInfo, aP1 );
      }


    @Override
    public String addMsgInfo( String aMsgInfo )
       {
       return pContext.addMsgInfo( aMsgInfo );
       }


   @Override
   public String addMsgWarning( String aCode )
      {
      return pContext.addMsgWarning( aCode );
      }
   
   
   @Override
   public String addMsgWarning( String aCode, String aParam1 )
      {
      return pContext.addMsgWarning( aCode, aParam1 );
      }

   @Override
   public String addMsgWarning( String aCode, String aParam1, String aParam2 )
      {
      return pContext.addMsgWarning( aCode, aParam1, aParam2 );
      }

   public String addMessageError( String aMessage, Object... aParams )
      {
      return pContext.addMessageError( aMessage, aParams );
      }
   
   public CAdminContext getContext()
      {
      return pContext;
      }
      
   /*------------------------------------------------------------------------------------------------------------------
   * Ajoute des information au log en cours (si le contexte transmis est ouvert).
   ------------------------------------------------------------------------------------------------------------------*/
   @Override
   public Element logAppendInfo( Element aElmt )
      {
      // Returns null when no main log is present, so callers must accept a null element.
      if( pContext.getLog() != null )
         return pContext.getLog().logAppendInfo( aElmt );
      return null;
      }

   @Override
   public void logBeginStep( String aText )
      {
      if( pContext.getLog() != null )
         pContext.getLog().logBeginStep( aText );
      
      // The trace is sent whether or not a main log exists, so the tracer still sees every step
      // start.
      trace( "Begin " + aText );
      }

   @Override
   public void logClose()
      {
      if( pContext.getLog() != null )
         pContext.getLog().logClose();
      }

   public void logRepository( CXFileText aFile )
      {
      // Both the repository log and the file are required. If either is missing, nothing is
      // written, not even the pointer line.
      if( pContext.getLogRepository() != null && aFile != null )         
         {
         // The pointer line goes to the main log and tracer before the content goes to the
         // repository log, so the main log records which file was copied where.
         logWrite( "LOG REPOSITORY '" + aFile.getAbsolutePath() + "' INTO '" + pContext.getLogRepository().logGetName() + '\'' );
         pContext.getLogRepository().logWrite( aFile );
         }
      }
      
   public void logConfig( CXFileText aFile )
      {
      if( pContext.getLogConfig() != null && aFile != null )         
         {
         logWrite( "LOG CONFIG '" + aFile.getAbsolutePath() + "' INTO '" + pContext.getLogConfig().logGetName() + '\'' );
         pContext.getLogConfig().logWrite( aFile );
         }
      }
   
   public void logConfig( String aTitle, Collection<?> aCol )
      {
      if( pContext.getLogConfig() != null && aCol != null )
         {
         // The title goes first so the config log reads as titled sections. logConfigTitle skips a
         // null title, in which case the content is still written without a heading.
         logConfigTitle( aTitle );
         pContext.getLogConfig().logWrite( CXListUtils.collectionToString( aCol, "\n" ) );
         }
      }

   public void logConfig( String aTitle, String aStr )
      {
      if( pContext.getLogConfig() != null && aStr != null )
         {
         logConfigTitle( aTitle );
         pContext.getLogConfig().logWrite( aStr );
         }
      }

   public void logConfigTitle( String aTitle )
      {
      if( pContext.getLogConfig() != null && aTitle != null )
         {
         // The title goes to the config log, and a pointer naming that log goes to the main log.
         pContext.getLogConfig().logWriteTitle( aTitle );
         logWrite( "LOG '" + aTitle + "' INTO '" + pContext.getLogConfig().logGetName() + '\'' );
         }
      }

   @Override
   public String logEndStep()
      {
      // The step text returned by the main log reaches only the tracer, prefixed with "End".
      // Without a log, a generic "End step" trace is emitted instead.
      if( pContext.getLog() != null )
         trace(  "End " + pContext.getLog().logEndStep() );
      else
         trace( "End step"  );
      return "";
      }

   @Override
   public String logGetInfo()
      {
      // Returns an empty string rather than null when no log is present, so callers can
      // concatenate the result directly.
      if( pContext.getLog() != null )
         return pContext.getLog().logGetInfo();
      
      return "";
      }

   @Override
   public String logGetInfo( String aSeparator )
      {
      if( pContext.getLog() != null )
         return pContext.getLog().logGetInfo( aSeparator );
      
      return "";
      }
   
   @Override
   public String logGetName()
      {
      if( pContext.getLog() != null )
         return pContext.getLog().logGetName();
      
      return "";
      }

   @Override
   public boolean logOpen()
      {
      // Returns false when there is no log to open.
      if( pContext.getLog() != null )
         return pContext.getLog().logOpen();
      
      return false;
      }

   public void logSprintf( String aFormat, Object... aArgs )
      {
      // logSprintf, logWrite(String, Object...) and logWriteFormated all format first and then go
      // through logWrite(String). A format/argument mismatch throws from String.format before
      // anything is written.
      logWrite( String.format( aFormat, aArgs ) );
      }

   @Override
   public void logWrite( CXFileText aFile )
      {
      // The whole file goes to the main log, while the tracer receives only its absolute path.
      if( pContext.getLog() != null )
         pContext.getLog().logWrite( aFile );   
      
      if( aFile != null )
         trace( "Log file [" + aFile.getAbsolutePath() + ']' );
      }
   
   /*------------------------------------------------------------------------------------------------------------------
   * Pointillÿs dans le log
   ------------------------------------------------------------------------------------------------------------------*/
   public void logLine()
      {
      // Writes a line of 80 '-' characters; logLineBold uses '=' instead.
      logLine( '-', 80 );
      }

   /*------------------------------------------------------------------------------------------------------------------
   * Pointillÿs dans le log
   ------------------------------------------------------------------------------------------------------------------*/
   public void logLineBold()
      {
      logLine( '=', 80 );
      }

   public void logLine( char aChar, int aSize )
      {
      // Separator lines go only to the main log and never to the tracer, unlike logWrite.
      if( hasLog() == true )
         getLog().logWrite( CXStringUtils.strFromChar( aChar, aSize ) );
      }

   public IXLog getLog()
      {
      return pContext.getLog();
      }
      
   /*------------------------------------------------------------------------------------------------------------------
   * Tester si il y a un log ouvert
   ------------------------------------------------------------------------------------------------------------------*/
   public boolean hasLog()
      {
      return getLog() != null;
      }
      
   public void logWrite( Properties aProp, String aText )
      {
      // A null Properties writes nothing, not even the step markers.
      if( aProp != null )
         {
         // The entries are wrapped in a begin/end step pair. Each entry is written through
         // Map.Entry.toString, as key=value, in the iteration order of the Properties object,
         // which is not sorted.
         logBeginStep( aText );
         Iterator<Map.Entry<Object,Object>> wIt = aProp.entrySet().iterator();
         while( wIt.hasNext() == true )
            {
            Map.Entry<Object,Object> wEnt = wIt.next();
            logWrite( wEnt.toString() );
            }
         logEndStep();
         }
      }

   @Override
   public void logWrite( String aFormat, Object... aArgs )
      {
      logWrite( String.format( aFormat, aArgs ) );
      }
   
   @Override
   public void logWrite( String aText )
      {
      // Core writer used by the formatting variants: the text goes to the main log if present, and
      // a trace is always attempted.
      if( pContext.getLog() != null )
         pContext.getLog().logWrite( aText ); 
      
      trace( aText );
      }

   @Override
   public void logWrite( Throwable e )
      {
      if( pContext.getLog() != null )
         pContext.getLog().logWrite( e );

      trace( e );
      } 
   
   @Override
   public void logWriteDescr( String aId, boolean aValue )
      {
      logWrite( CStringFacilities.toStringDescr( aId, aValue ).substring(1) );
      }

   @Override
   public void logWriteDescr( String aId, int aValue )
      {
      logWrite( CStringFacilities.toStringDescr( aId, aValue ) );
      } 

   @Override
   public void logWriteDescr( String aId, long aValue )
      {
      logWrite( CStringFacilities.toStringDescr( aId, aValue ).substring(1) );
      }
   
   @Override
   public void logWriteDescr( String aId, String aValue )
      {
      logWrite( CStringFacilities.toStringDescr( aId, aValue ).substring(1) );
      }

   public void logWriteFormated( String aFormat, Object... aValues )
      {
      logWrite( String.format( aFormat, aValues ) );
      }

   @Override
   public void logWriteTitle( String aString )
      {
      if( pContext.getLog() != null )
         pContext.getLog().logWriteTitle( aString );   

      // In the tracer, the title is framed by asterisk runs.
      trace( "******* " + aString + "******* " );
      }

   public void toConsole( String aText )
      {
      // Console output is unconditional. The log is written only when open, and logWrite then also
      // traces the text.
      System.out.println( aText );
      if( hasLog() )
         {
         logWrite( aText );
         }
      }

   
   /*------------------------------------------------------------------------------------------------------------------
   * Affiche un message : systeme out, trace objet et fichier log si il existe
   ------------------------------------------------------------------------------------------------------------------*/
   public void toConsole( String aFormat, Object... aArgs )
      {
      toConsole( String.format( aFormat, aArgs ) );
      }
   
   public void trace( String aText )
      {
      ITracer wTrace = pContext.getTrace();
      // The tracer is optional. This object is passed as the source of each trace call.
      if( wTrace != null && wTrace.isTraceCallsOn() == true )
         wTrace.trace( this, aText );
      }

   public void trace( Throwable e )
      {
      ITracer wTrace = pContext.getTrace();
      if( wTrace != null && wTrace.isTraceCallsOn() == true )
         wTrace.trace( this, e );
      }
   }
