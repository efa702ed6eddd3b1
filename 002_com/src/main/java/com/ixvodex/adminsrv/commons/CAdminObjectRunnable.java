/*
 * Adds to CAdminObject a worker thread, created when start is called, that runs this object's run
 * method. Subclasses supply the work by overriding run.
 */
package com.ixvodex.adminsrv.commons;

/***********************************************************************************************************************
 * Lib Admin : Classe gÚnÚrique.
 **********************************************************************************************************************/
public class CAdminObjectRunnable extends CAdminObject implements Runnable
   {
   private final static String DEFAULT_THREAD_NAME = "CAdminObjectRunnable";
   
   protected Thread pClockThread = null;
   private String   pThreadName = DEFAULT_THREAD_NAME;
   private static final String THREAD_NAME_PREFIXE = "X3_" + CAdminObjectRunnable.class.getSimpleName() + "_";
   
     
   public CAdminObjectRunnable( CAdminContext aContext ) throws Exception 
      {
      super( aContext );
      }
   
   public CAdminObjectRunnable( CAdminContext aContext, String aThreadName ) throws Exception 
      {
      super( aContext );
      pThreadName = aThreadName;
      }

   /*------------------------------------------------------------------------------------------------------------------
   * DÚmarre.
   ------------------------------------------------------------------------------------------------------------------*/
   public void start()
      {
      // The thread is created and started only while pClockThread is null, so repeated start calls
      // launch nothing new.
      if( pClockThread == null )
         {
         pClockThread =  new Thread( this, pThreadName );
         // A daemon thread, so the JVM can exit while it is still running.
         pClockThread.setDaemon( true );
         // The final name joins the class prefix with System.nanoTime(), for example
         // X3_CAdminObjectRunnable_123456789.
         pClockThread.setName( THREAD_NAME_PREFIXE + System.nanoTime() );
         pClockThread.start();
         }
      }

   @Override
   public void run()
      {
      }

   }
