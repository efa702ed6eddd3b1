/*
 * Adds a console command, callable as rsvclist or its short alias rsl, that lists every remote
 * service reference held by the container adapter of CDiscoverableServer. For each reference it
 * writes the remote object class, the service id, both container id properties and the
 * auto-registration flag. The constructor takes the language resources that CActivatorSdkServer
 * builds at start, and the command needs CDiscoverableServer to have started so that its adapter
 * is set.
 */
package com.zenvonor.x3.bridge.bundle.sdk.server;

import com.ixvodex.util.CResources;
import com.zenvonor.x3.shared.bundles.CCommandConsoleBase;

import org.eclipse.ecf.core.ContainerConnectException;
import org.eclipse.ecf.remoteservice.IRemoteServiceReference;
import org.eclipse.osgi.framework.console.CommandInterpreter;
import org.osgi.framework.InvalidSyntaxException;

public class CCommandConsoleRS extends CCommandConsoleBase{

   private static final String LIB_METHOD_RSVCLIST = "rsvclist";
   private static final String PROP_ECF_RSVC_CID = "ecf.rsvc.cid";
   private static final String PROP_ECF_RSVC_CIDF = "ecf.rsvc.cidf";
   private static final String PROP_ECF_RSVC_ID = "ecf.rsvc.id";
   private static final String PROP_ECF_ROBJECTCLASS = "ecf.robjectClass";
   private static final String PROP_ECF_RSVC_AREG = "ecf.rsvc.areg";
   
   /**
    * Each format puts one property value in brackets after its key; the object class line uses "
    * -- " so it heads each service's block, and the other lines are tab-indented beneath it.
    */
   private static final String FORMAT_ECF_RSVC_CID = " \t- "+PROP_ECF_RSVC_CID+" = [%s]";
   private static final String FORMAT_ECF_RSVC_CIDF = " \t- "+PROP_ECF_RSVC_CIDF+" = [%s]";
   private static final String FORMAT_ECF_RSVC_ID = " \t- "+PROP_ECF_RSVC_ID+" = [%s]";
   private static final String FORMAT_ECF_ROBJECTCLASS = " -- "+PROP_ECF_ROBJECTCLASS+" = [%s]";
   private static final String FORMAT_ECF_RSVC_AREG = " \t- "+PROP_ECF_RSVC_AREG+" = [%s]";

   protected CCommandConsoleRS(CResources aResources) {
      super(aResources);
   }

   /**
    * Alias that only forwards to _rsvclist, so both names print the same output.
    */
   public boolean _rsl(CommandInterpreter aInterpreter) throws Exception { 
       return _rsvclist(aInterpreter);
   }
   
   /**
    * The interpreter is stored before the dump so the logWrite calls have somewhere to write; true
    * is returned whether or not any service is listed.
    */
   public boolean _rsvclist(CommandInterpreter aInterpreter) throws Exception { 
       setInterpreter(aInterpreter);
       LogWriteCommand(LIB_METHOD_RSVCLIST);
       dumpRemoteSvc();
       return true;
   }
   /**
    * Dump Remote service
    */
   private void dumpRemoteSvc() throws InvalidSyntaxException, ContainerConnectException, InterruptedException{
       // Null for both the class name and the filter asks for all references; the adapter may
       // return null when there are none, which ends the dump with no output.
       IRemoteServiceReference[] wAllRsr = CDiscoverableServer.getContainerAdapter().getAllRemoteServiceReferences(null, null);
       // no remote service registered
       if (wAllRsr == null) {
           return;
       }
       for(IRemoteServiceReference wRsr : wAllRsr){
           // ecf.robjectClass holds an array of interface names and only the first is printed,
           // which for services from CRemoteServiceRegistrar is the single name it registers.
           String[] wClazz = (String[])wRsr.getProperty(PROP_ECF_ROBJECTCLASS);
           logWrite(FORMAT_ECF_ROBJECTCLASS,wClazz[0]);
           logWrite(FORMAT_ECF_RSVC_ID,wRsr.getProperty(PROP_ECF_RSVC_ID));
           logWrite(FORMAT_ECF_RSVC_CIDF,wRsr.getProperty(PROP_ECF_RSVC_CIDF));
           logWrite(FORMAT_ECF_RSVC_CID,wRsr.getProperty(PROP_ECF_RSVC_CID));
           logWrite(FORMAT_ECF_RSVC_AREG,wRsr.getProperty(PROP_ECF_RSVC_AREG));
       }
   }
   
   /**
    * The help lists only the long command name, not the rsl alias.
    */
   public String getHelp(){
      StringBuilder wSB = new StringBuilder();
      addTitleHelpInSB(wSB,getClass().getSimpleName());  
      addNewLineHelpInSB(wSB);
      addOneCmdHelpInSB(wSB,LIB_METHOD_RSVCLIST);
      return wSB.toString();
   }
}
