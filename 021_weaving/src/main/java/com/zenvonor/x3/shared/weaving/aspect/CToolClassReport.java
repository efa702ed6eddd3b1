/*
 * Answers every call to a no-argument getX3Context() with the shared context.
 */
package com.zenvonor.x3.shared.weaving.aspect;

import com.zenvonor.x3.shared.weaving.context.CServiceX3MainContext;

import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.ProceedingJoinPoint;

/**
 * Renvoie le contexte X3 pour tout appel a getX3Context()
 */
@Aspect()
public class CToolClassReport {
   @Around( "call(* *.getX3Context())" )
   public Object aroundGetX3Context( ProceedingJoinPoint aClosure ) {
      return CServiceX3MainContext.sX3Context;
   }
}
