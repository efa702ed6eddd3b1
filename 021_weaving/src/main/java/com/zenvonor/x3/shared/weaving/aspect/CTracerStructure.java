/*
 * After each flushElement call made outside the weaving packages, the text of its Writer argument
 * is traced against the calling object through the main context's tracer.
 */
package com.zenvonor.x3.shared.weaving.aspect;

import com.zenvonor.x3.shared.bundles.context.IMainContext;
import com.zenvonor.x3.shared.weaving.context.CServiceX3MainContext;

import java.io.Writer;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Aspect;

@Aspect()
public class CTracerStructure {
   @After( "(call(* com.ixvodex.util.CXMLDumpObject+.flushElement(org.w3c.dom.Element, java.io.Writer, boolean)) && !within(com.zenvonor.x3.shared.weaving..*))" )
   public void afterFlushElement( JoinPoint thisJoinPoint ) {
      Object wSecond = thisJoinPoint.getArgs()[1];
      if( wSecond instanceof Writer ) {
         Writer wBuffer = (Writer)wSecond;
         IMainContext wContext = (IMainContext)CServiceX3MainContext.sX3Context.getContext( IMainContext.class, IMainContext.class.getClassLoader() );
         wContext.getTracer().trace( thisJoinPoint.getThis(), wBuffer.toString() );
      }
   }
}
