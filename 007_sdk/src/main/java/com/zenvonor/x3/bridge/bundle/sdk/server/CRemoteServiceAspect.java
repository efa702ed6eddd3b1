/*
 * After any constructor of a CServiceBase subtype returns, checks the new instance and, if its
 * class carries X3RemoteService and directly implements at least one interface, registers it
 * through CRemoteServiceRegistrar and then stores it in the shared CX3Context. One aspect instance
 * is created in the static initializer and exposed by aspectOf and hasAspect; an exception thrown
 * while creating it is kept and reported through NoAspectBoundException.
 */
package com.zenvonor.x3.bridge.bundle.sdk.server;

import com.zenvonor.x3.shared.bundles.CServiceBase;
import com.zenvonor.x3.shared.bundles.annotation.X3RemoteService;
import com.zenvonor.x3.shared.weaving.context.CX3Context;

import java.lang.annotation.Annotation;

import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.Aspect;

@Aspect
public class CRemoteServiceAspect 
{
    
   @AfterReturning(
      pointcut= "call(com.zenvonor.x3.shared.bundles.CServiceBase+.new(..))",
      returning= "aResult"
     , argNames = "aResult"
     )
   public void afterReturning(CServiceBase aResult)
   {

      Class aClass = aResult.getClass();
      Annotation wAnnotSvcAnnot = null;
      // getInterfaces returns only interfaces declared on this exact class, so a subclass that
      // declares none of its own is skipped here.
      Class[] aIntClass = aClass.getInterfaces();
      wAnnotSvcAnnot = aClass.getAnnotation(X3RemoteService.class);
      if (wAnnotSvcAnnot != null && aIntClass.length > 0)
      {
        if (CX3Context.sX3Context != null) {
            try{
          // register the service via ecf and populate the x3context
          CRemoteServiceRegistrar wRSRegistrar = new CRemoteServiceRegistrar();
          // Failures are printed and swallowed, so the service is still put into the context below
          // even when remote registration fails.
          wRSRegistrar.registerRemoteService(aResult);
            }catch(Exception e){
                e.printStackTrace();
            }
        
        }
        if (CX3Context.sX3Context != null) {
           CX3Context.sX3Context.setService(aResult, false);
        }
         

      }

   }

   
    public static CRemoteServiceAspect aspectOf() {
        // Raised when the static initializer failed, carrying the stored cause.
        if (ajc$perSingletonInstance == null) { throw new NoAspectBoundException("com_zenvonor_x3_bridge_bundle_sdk_server_CRemoteServiceAspect", ajc$initFailureCause); }
        return ajc$perSingletonInstance;
    }
    
    public static boolean hasAspect() {
        if (ajc$perSingletonInstance != null) return true; return false;
    }
    
    // Implementation of aspect instance retrieval
    public static CRemoteServiceAspect ajc$perSingletonInstance;
    
    private static Throwable ajc$initFailureCause;
    
    static {
        try {
            // Catching Throwable keeps class loading from failing; the cause is kept for aspectOf.
            postClinit();
        } catch (Throwable ex) {
            ajc$initFailureCause = ex;
        }
    }
    
    private static void postClinit() {
        ajc$perSingletonInstance = new CRemoteServiceAspect();
    }
}
