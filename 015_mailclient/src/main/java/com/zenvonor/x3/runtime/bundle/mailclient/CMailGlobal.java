package com.zenvonor.x3.runtime.bundle.mailclient;

import com.ixvodex.tracecli.CTraceBuffer;
import com.ixvodex.tracecli.ITracer;

/**
 * Service du bundle mail (com.zenvonor.x3.runtime.bundle.mail.CMail)<br>
 * <br>
 * Package du service atomique<br>
 * package com.zenvonor.x3.runtime.bundle.mailclient ; <br>
 */
public class CMailGlobal extends CMailAbstract {
  
  public CMailGlobal() throws Exception {
  }
  
  /**
   * Tracer l'instanciation d'un objet de classe <code>CMailGlobal</code><br>
   * <br>
   * @exception Exception
   */
  @Override
  protected void traceInstanciate() throws Exception {
  	
	  ITracer wTracer = getX3Context().getTracer();
    
	  boolean wTraceDebugOn = wTracer.isTraceDebugOn();
    
	  if(wTraceDebugOn) {
      
      // The trace buffer is borrowed from the tracer and must be pushed back below, so every pop
      // is paired with a push.
      CTraceBuffer wTB = wTracer.popTraceBuffer();
      wTB.appendConstructorName();
      
      addDescrInTB(wTB);
      
      // This check repeats the outer one and is always true here.
      if(wTraceDebugOn) 
        wTracer.trace(this, 9, wTB);
      wTracer.pushTraceBuffer(wTB);
      
    }
    
  }

}
