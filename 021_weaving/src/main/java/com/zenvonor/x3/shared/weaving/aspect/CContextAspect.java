/*
 * Keeps one shared CServiceX3MainContext in a static field and ties it into woven code.
 * Intercepted doStart methods create that context on first use and hand it their BundleContext.
 * Constructors of CServiceBase subclasses then get their service initialised, registered with OSGi
 * and stored in it. Calls to no-argument methods marked X3Context are answered from it by type,
 * and the called method itself is not run.
 */
package com.zenvonor.x3.shared.weaving.aspect;

import com.zenvonor.x3.shared.bundles.CServiceBase;
import com.zenvonor.x3.shared.weaving.context.CServiceX3MainContext;

import java.util.Hashtable;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.Signature;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.DeclarePrecedence;
import org.aspectj.runtime.internal.Conversions;
import org.osgi.framework.BundleContext;

@Aspect()
@DeclarePrecedence( "com.zenvonor.x3.shared.weaving.aspect.CContextAspect, *" )
public class CContextAspect {
   @Around( "(call(* *.*()) && (@annotation(com.zenvonor.x3.shared.bundles.annotation.X3Context) && !within(com.zenvonor.x3.shared.weaving..*)))" )
   public Object aroundGetContext( ProceedingJoinPoint thisJoinPoint ) {
      Signature aSign = thisJoinPoint.getSignature();
      String wClassName = null;
      // The long signature of a call such as "public com.a.IFoo com.a.CBar.getFoo()" splits into
      // three tokens, so index 1 is the return type; with no modifier there are two tokens and
      // index 0 holds it. Fewer tokens leave the name null, so the load below fails into the catch
      // and null is returned.
      String[] wName = aSign.toLongString().split( " " );
      if( wName.length >= 3 ) {
         wClassName = wName[1];
      } else if( wName.length == 2 ) wClassName = wName[0];

      try {
         // The class is loaded through the calling object's own class loader, which is also passed
         // on to the context lookup.
         ClassLoader wLoader = thisJoinPoint.getThis().getClass().getClassLoader();
         Class aClass = wLoader.loadClass( wClassName );
         return CServiceX3MainContext.sX3Context.getContext( aClass, wLoader );
      } catch( Exception e ) {
         e.printStackTrace();
      }
      return null;
   }

   @AfterReturning (pointcut = "call(com.zenvonor.x3.shared.bundles.CServiceBase+.new(..))", returning = "aResult" )
   public void afterReturningServiceCreated( CServiceBase aResult ) {
      Class[] aIntClass = aResult.getClass().getInterfaces();
      String aServiceName = null;
      // Only the first interface declared directly on the concrete class names the service; a
      // class with none is neither initialised, registered nor stored.
      if( aIntClass.length > 0 ) {
         aServiceName = aIntClass[0].getName();
         if( CServiceX3MainContext.sX3Context != null ) {
            try {
               aResult.initService();//appel de l'init
               CServiceX3MainContext.sX3Context.getBundleContext().registerService( aServiceName, aResult, new Hashtable<String, Object>() );
            } catch( Exception e ) {//si on a un probleme d'init on stocke le service, mais pas le remonter 
               CServiceX3MainContext.sX3Context.setService( aResult, true );
               e.printStackTrace();
            }
         }
         // This runs whether or not initialisation failed, so a failed service reaches setService
         // twice, first with true and then with false.
         if( CServiceX3MainContext.sX3Context != null ) {
            /* on stocke tous les services */
            CServiceX3MainContext.sX3Context.setService( aResult, false );
         }
      }
   }

   @Around( "(execution(void *.doStart(org.osgi.framework.BundleContext)) && (args(aContext) && !within(com.zenvonor.x3.shared.weaving.*)))" )
   public void aroundDoStart( ProceedingJoinPoint aClosure, BundleContext aContext ) {
      try {
         // The context is created lazily by the first intercepted doStart, so construction advice
         // that runs before it finds a null field and does nothing.
         if( CServiceX3MainContext.sX3Context == null ) {
            CServiceX3MainContext.sX3Context = new CServiceX3MainContext();
         }
         if( CServiceX3MainContext.sX3Context != null ) {
            CServiceX3MainContext.sX3Context.setBundleContext( aContext );
         }
         proceedDoStart( aContext, aClosure );//execution du do start
      } catch( Throwable e ) {
         throw rethrow( e );
      }
   }

   static void proceedDoStart( BundleContext aContext, ProceedingJoinPoint aClosure ) throws Throwable {
      Conversions.voidValue( aClosure.proceed( new Object[]{ aContext } ) );
   }

   public static CServiceX3MainContext getContext() {
      return CServiceX3MainContext.sX3Context;
   }

   // relance l'exception sans la declarer
   private static <T extends Throwable> RuntimeException rethrow( Throwable aThrown ) throws T {
      throw (T)aThrown;
   }
}
