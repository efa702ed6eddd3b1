/*
 * Adds every constructed IPoolConfig to the shared context. Before any CPoolEntries subclass
 * constructor runs, it also makes sure the pool log directory named in the service configuration
 * exists.
 */
package com.zenvonor.x3.shared.weaving.aspect;

import com.ixvodex.util.CXFileDir;
import com.zenvonor.x3.shared.bundles.context.IMainContext;
import com.zenvonor.x3.shared.bundles.pool.IPoolConfig;
import com.zenvonor.x3.shared.weaving.context.CServiceX3MainContext;

import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;

@Aspect()
public class CPoolAspect {
   /**
    * Property key under which the service configuration gives the path of that log directory.
    */
   private static String SERVERPOOLLOG="runtime.bundle_commx3.cbridgepool.server.pool";
   
   /*on r\u00E9cup\u00E8re les pool*/
   @AfterReturning (pointcut = "call(com.zenvonor.x3.shared.bundles.pool.IPoolConfig+.new(..))", returning = "aResult" )
   public void afterReturningPoolConfig( IPoolConfig aResult ) {
      if( CServiceX3MainContext.sX3Context != null ) {
         CServiceX3MainContext.sX3Context.addPoolConfig( aResult );
      }
   }

   @Before( "execution(com.ixvodex.x3.comm.client.ixvodex.pool.CPoolEntries+.new(..))" )
   public void beforePoolEntries() {
      // The main context is looked up by its interface through the shared context, and its
      // configuration supplies the directory path.
      IMainContext wContext = (IMainContext)CServiceX3MainContext.sX3Context.getContext( IMainContext.class, IMainContext.class.getClassLoader() );
      CXFileDir wFile = new CXFileDir( wContext.getServiceConfig().getProperty(SERVERPOOLLOG) );
      if( !wFile.exists() ) {
         wFile.mkdir();
      }
   }

}
