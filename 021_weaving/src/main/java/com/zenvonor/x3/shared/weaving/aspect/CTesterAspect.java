/*
 * Passes each newly constructed CTesterBase subclass instance to the shared context through
 * addTester. Testers built before any doStart has created that context are not recorded.
 */
package com.zenvonor.x3.shared.weaving.aspect;

import com.zenvonor.x3.shared.bundles.unit.tests.CTesterBase;
import com.zenvonor.x3.shared.weaving.context.CServiceX3MainContext;

import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.Aspect;

@Aspect()
public class CTesterAspect {
   @AfterReturning (pointcut = "call(com.zenvonor.x3.shared.bundles.unit.tests.CTesterBase+.new(..))", returning = "aResult" )
   public void afterReturningTester( CTesterBase aResult ) {
      if( CServiceX3MainContext.sX3Context != null ) {
         CServiceX3MainContext.sX3Context.addTester( aResult );
      }
   }
}
