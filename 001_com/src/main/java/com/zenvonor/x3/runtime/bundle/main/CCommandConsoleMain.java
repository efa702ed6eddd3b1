/*
 * Supplies four console commands, each under a short and a long name (hh/hhelp, cs/confsys,
 * co/confosgi, cp/confproxy). Every command stores the interpreter, logs its own name, then writes
 * lines: help texts of selected command providers, all system properties, nine framework
 * properties, or proxy properties and proxy info from the config service. The constructor records
 * the newest instance in a static field for getCommandConsoleMain and keeps the bundle context the
 * dumps query.
 */
package com.zenvonor.x3.runtime.bundle.main;

import com.ixvodex.trace.CException;
import com.ixvodex.util.CResources;
import com.zenvonor.x3.shared.bundles.CCommandConsoleBase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.eclipse.osgi.framework.console.CommandInterpreter;
import org.eclipse.osgi.framework.console.CommandProvider;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

public class CCommandConsoleMain extends CCommandConsoleBase {
    
    // STATICS
       static final String PROPERTY_FORMAT =         " - id=[%s] value=[%s]";
       static final String OBJECTCLASS_FORMAT =      " - objectClass=[%s]";
       static final String CLASS_FORMAT =            " - Class=[%s]";
       static final String SAGE_CMDE_PREFIX = "CCommand";
       
       private BundleContext pBundleContext;
       
       /**
        * Overwritten by each constructor call, so it holds the last instance built, or null before
        * any.
        */
       private static CCommandConsoleMain sCCommandConsoleMain = null;       
       private static final String LIB_METHOD_HHELP = "hhelp";
       private static final String LIB_METHOD_CSYS = "confsys";
       private static final String LIB_METHOD_COSGI = "confosgi";
       private static final String LIB_METHOD_CPROXY = "confproxy";
       
       public static CCommandConsoleMain getCommandConsoleMain() {
              return sCCommandConsoleMain;
       }

       /**
        * Package-private; the activator builds it during start, after the resources are chosen.
        */
       CCommandConsoleMain(CResources aResources, BundleContext aBundleContext) {
              super(aResources);

              sCCommandConsoleMain = this;
              pBundleContext = aBundleContext;
       }
       
       /**
        * Equinox runs public methods whose names start with an underscore as console commands, so
        * hh is a short alias of hhelp.
        */
       public boolean _hh(CommandInterpreter aInterpreter) throws Exception {
              return _hhelp(aInterpreter);
       }
       
       /**
        * Each command follows the same steps: store the interpreter, log the command name, dump;
        * it always returns true.
        */
       public boolean _hhelp(CommandInterpreter aInterpreter) throws Exception {
              setInterpreter(aInterpreter);
              
              LogWriteCommand(LIB_METHOD_HHELP);
              
              dumpCommandes();
              
              return true;
       }
       
       public boolean _cs(CommandInterpreter aInterpreter) throws Exception {
              return _confsys(aInterpreter);
       }
       
       public boolean _confsys(CommandInterpreter aInterpreter) throws Exception {
              setInterpreter(aInterpreter);
              
              LogWriteCommand(LIB_METHOD_CSYS);
              
              dumpSystemConf();
              
              return true;
       }

       public boolean _co(CommandInterpreter aInterpreter) throws Exception {
              return _confosgi(aInterpreter);
       }

       public boolean _confosgi(CommandInterpreter aInterpreter) throws Exception {
              setInterpreter(aInterpreter);
              
              LogWriteCommand(LIB_METHOD_COSGI);
              
              dumpFrameworkConf();
              
              return true;
       }
       
       public boolean _cp(CommandInterpreter aInterpreter) throws Exception {
              return _confproxy(aInterpreter);
       }
       
       public boolean _confproxy(CommandInterpreter aInterpreter) throws Exception {
              setInterpreter(aInterpreter);
              
              LogWriteCommand(LIB_METHOD_CPROXY);
              
              dumpProxyConf();
              
              return true;
       }

       /**
        * Marker test: true only if the provider's class has a public no-argument method
        * yesIAmAnExtCommand, declared or inherited; any Throwable, such as NoSuchMethodException,
        * gives false.
        */
       private boolean isExtendsCommand(CommandProvider aCommandProvider) {
              try {
                     aCommandProvider.getClass().getMethod("yesIAmAnExtCommand");
                     
                     return true;
              } catch (Throwable e) {
              }
              
              return false;
       }
       
       /**
        * Providers built on the same base class as this one.
        */
       private boolean isSageCommand(CommandProvider aCommandProvider) {
              return aCommandProvider instanceof CCommandConsoleBase;
       }
       
       /**
        * Collects help texts only from providers that pass either test, in reference order. Any
        * Throwable, including one from a null array when no provider is registered, ends the scan
        * and appends its text after the lines already gathered.
        */
       private void dumpCommandes() {
              List<String> wList = new ArrayList<String>();
              
              try {
                     ServiceReference[] wServiceReferences = pBundleContext.getAllServiceReferences(CommandProvider.class.getName(), null);
                     
                     for( ServiceReference wServiceReference : wServiceReferences) {
                            CommandProvider wCommandProvider = (CommandProvider)pBundleContext.getService(wServiceReference);
                            
                            /* Filter : only Sage and extends command providers */
                            if( isSageCommand(wCommandProvider) || isExtendsCommand(wCommandProvider)) {
                                   wList.add(wCommandProvider.getHelp());
                            }
                     }
              } catch (Throwable e) {
                     wList.add(CException.eToString(e));
              }       
              
              logWriteList(wList);
       }
       
       private void dumpFrameworkConf() {
              logWriteSortedList(getFormatedFrameworkConf(PROPERTY_FORMAT));
       }
       
       /**
        * Nine fixed framework keys, one line each in this order; a key the framework does not
        * define reads as null and is formatted as value=[null].
        */
       public List<String> getFormatedFrameworkConf(String aFormat) {
           List<String> wList = new ArrayList<String>();
           
           final String LIB_BOOTDELEGATION = "org.osgi.framework.bootdelegation";
           wList.add(getFormatedFrameworkProperty(aFormat, LIB_BOOTDELEGATION));
           
           final String LIB_EXECUTIONENVIRONMENT = "org.osgi.framework.executionenvironment";
           wList.add(getFormatedFrameworkProperty(aFormat, LIB_EXECUTIONENVIRONMENT));
           
           final String LIB_LANGUAGE = "org.osgi.framework.language";
           wList.add(getFormatedFrameworkProperty(aFormat, LIB_LANGUAGE));
           
           final String LIB_OSNAME = "org.osgi.framework.os.name";
           wList.add(getFormatedFrameworkProperty(aFormat, LIB_OSNAME));
           
           final String LIB_OSVERSION = "org.osgi.framework.os.version";
           wList.add(getFormatedFrameworkProperty(aFormat, LIB_OSVERSION));
           
           final String LIB_PROCESSOR = "org.osgi.framework.processor";
           wList.add(getFormatedFrameworkProperty(aFormat, LIB_PROCESSOR));
           
           final String LIB_SYSTEMPACKAGES = "org.osgi.framework.system.packages";
           wList.add(getFormatedFrameworkProperty(aFormat, LIB_SYSTEMPACKAGES));
           
           final String LIB_VENDOR = "org.osgi.framework.vendor";
           wList.add(getFormatedFrameworkProperty(aFormat, LIB_VENDOR));
           
           final String LIB_VERSION = "org.osgi.framework.version";
           wList.add(getFormatedFrameworkProperty(aFormat, LIB_VERSION));
           
           
           return wList;
       }
       
       private void dumpProxyConf() {
              /* Filter on http.proxy properties */
              logWrite("Proxy configuration subset:");
              logWriteSortedList(getFormatedProxyConf(PROPERTY_FORMAT));
              logWrite("ProxyInfo:");
              logWrite(getServiceConfig().getProxyInfos().toStringDescr());
       }
       
       public List<String> getFormatedProxyConf(String aFormat) {
           // As a regular expression the pattern picks names holding the literal text http.proxy,
           // such as http.proxyHost; the escaped dot keeps https.proxyHost out.
           return propertiesToFormatedLines(getServiceConfig().getProperties(".*http\\.proxy.*"), aFormat);
       }
       
       
       private String getFormatedFrameworkProperty(String aFormat, String aId) {
              return String.format(aFormat, aId, getFrameworkProperty(aId));
       }
              
              private void dumpSystemConf() {
              logWriteSortedList(getFormatedSystemConf(PROPERTY_FORMAT));
       }
       
              /**
               * Unsorted: lines come in the iteration order of the system properties table.
               */
              public List<String> getFormatedSystemConf(String aFormat) {
           Properties wProperties = System.getProperties();
           return propertiesToFormatedLines(wProperties, aFormat);
       }
       
       BundleContext getBundleContext() {
              return pBundleContext;
       }
       
       private String getFrameworkProperty(String aId) {
              return getBundleContext().getProperty(aId);
       }

       /**
        * Lists only the long command names under the class's simple name; the short aliases are
        * not shown.
        */
       @Override
       public String getHelp() {
              StringBuilder wSB = new StringBuilder();
              
              addTitleHelpInSB(wSB, this.getClass().getSimpleName());

              addNewLineHelpInSB(wSB);
              addOneCmdHelpInSB(wSB, LIB_METHOD_HHELP);
              
              addNewLineHelpInSB(wSB);
              addOneCmdHelpInSB(wSB, LIB_METHOD_CSYS);
              
              addNewLineHelpInSB(wSB);
              addOneCmdHelpInSB(wSB, LIB_METHOD_COSGI);
              
              addNewLineHelpInSB(wSB);
              addOneCmdHelpInSB(wSB, LIB_METHOD_CPROXY);

              return wSB.toString();
       }
       
       /**
        * Casts each key and value to String, so a non-String entry throws ClassCastException;
        * lines follow the table's iteration order, not key order.
        */
       private static List<String> propertiesToFormatedLines(Properties aProperties, String aFormat) {
         List<String> wList = new ArrayList<String>();
         Iterator<Map.Entry<Object, Object>> wHashtableIterator = aProperties.entrySet().iterator();
         while (wHashtableIterator.hasNext()) {
            Map.Entry<Object, Object> wEntry = wHashtableIterator.next();
            String wKey = (String) wEntry.getKey();
            String wValue = (String) wEntry.getValue();
            wList.add(String.format(aFormat, wKey, wValue));
         }
         return wList;
       }
}
