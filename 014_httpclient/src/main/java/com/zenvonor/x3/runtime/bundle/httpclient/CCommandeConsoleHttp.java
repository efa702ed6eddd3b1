/*
 * Adds the console commands httpget and httppost, which send a request through the HTTP client
 * implementation and log the response. Each command builds its URL from the config properties
 * all.host.localhost and runtime.service.httpport or from its arguments, then passes it to a
 * thread command object and starts it with execCmde. That object's run calls execCommand, which
 * reaches CServiceHttpClientImpl only by name through reflection. It loads the class, calls
 * newHttpClient, then calls get or post, and finally logs the response description and headers.
 * Results, the report and any exception are written to the console log inside a timed step.
 */
package com.zenvonor.x3.runtime.bundle.httpclient;

import com.ixvodex.tracecli.CTraceTimer;
import com.ixvodex.util.CResources;
import com.zenvonor.x3.shared.bundles.CCommandConsoleBase2;
import com.zenvonor.x3.shared.bundles.CCommandThreadDeamon;
import com.zenvonor.x3.shared.bundles.reflect.CCallSignature;
import com.zenvonor.x3.shared.bundles.reflect.CToolReflection;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.eclipse.osgi.framework.console.CommandInterpreter;

public class CCommandeConsoleHttp extends CCommandConsoleBase2 {
  private static final String LIB_METHOD_GET  = "httpget";

  private static final String LIB_METHOD_POST = "httppost";

  /**
   * httpget selects this URL when its argument is "1", and URL_2 when the argument is "2".
   */
  private static final String URL_1 = "https://www.google.com/accounts/ServiceLogin?hl=fr";

  private static final String URL_2 = "http://www.vendor.example";

  protected abstract class CThreadCommandHttp extends CCommandThreadDeamon {
    /**
     * Loaded by name through CToolReflection.findClass, so this string must track the
     * implementation's package and class name.
     */
    protected static final String CMDE_CLASSNAME  = "com.zenvonor.x3.runtime.bundle.httpclient.CServiceHttpClientImpl";

    protected static final String FORMAT_CANNONICAL_NAME  = " - CanonicalName =[%s]";

    protected static final String FORMAT_CLASS_SAMPLE     = " - ClassSample   =[%s]";

    protected static final String FORMAT_HEADER           = " - Header(%d)    :[%s]=[%s]";

    protected static final String FORMAT_METHOD           = " - Method        =[%s]";
    
    protected static final String FORMAT_NB_HEADERS       = " - NbHeaders     =[%s]";
    
    protected static final String LIB_METHOD_RUN          = "run";

    private String                pUrl;

    CThreadCommandHttp(CResources aResources, String aUrl) {
      super(aResources);
      pUrl = aUrl;
    }

    /**
     * The signature carries only the tracer and no parameter types, unlike the typed signatures
     * built for get, post and getHeaders.
     */
    Method findMethod(Class<?> aClassserviceConsole, String aLibMethod)
        throws Exception {
      return CToolReflection.findMethod(aClassserviceConsole, aLibMethod,
          new CCallSignature(getTracer()));
    }

    Method findMethod(Class<?> aClassserviceConsole, String aLibMethod,
        CCallSignature aSignature) throws Exception {
      return CToolReflection.findMethod(aClassserviceConsole, aLibMethod, aSignature);
    }
    
    Method findMethodDoNewHC(Class<?> aClassServiceStubs)
    throws Exception {
    CCallSignature wSignature = new CCallSignature(getTracer());
    return findMethod(aClassServiceStubs, "newHttpClient",wSignature);
  }

    Class<?> findServiceHttp() throws Exception {
      return CToolReflection.findClass(CMDE_CLASSNAME);
    }

    String getUrl() {
      return pUrl;
    }

    abstract Object execCommand() throws Exception;

    /**
     * An exception from execCommand is logged and not rethrown, so setResult is skipped in that
     * case, while logEndStep runs either way.
     */
    public void run() {
      CCommandeConsoleHttp.this.logBeginStep(LIB_METHOD_RUN);
      try {
        Object wObjectResult = execCommand();
        setResult(wObjectResult);
      } catch (Exception wE) {
        CCommandeConsoleHttp.this.logWrite(wE);
      }
      CCommandeConsoleHttp.this.logEndStep();
    }

  }

  protected class CThreadCommandHttpGet extends CThreadCommandHttp {
    public CThreadCommandHttpGet(CResources aResources, String aUrl) {
      super(aResources, aUrl);
    }

    private Method findMethodGet(Class<?> aClassHttpClient) throws Exception {
      CCallSignature wSignature = new CCallSignature(getTracer(), new Class[] { String.class });
      return findMethod(aClassHttpClient, "get", wSignature);
    }

    Object execCommand() throws Exception {
      Class<?> wClassServiceHttp = findServiceHttp();
      CCommandeConsoleHttp.this.logWrite(FORMAT_CLASS_SAMPLE, wClassServiceHttp.toString());
      CCommandeConsoleHttp.this.logWrite(FORMAT_CANNONICAL_NAME, wClassServiceHttp.getCanonicalName());

      Method wMethodDonNewHC = findMethodDoNewHC(wClassServiceHttp);
      CCommandeConsoleHttp.this.logWrite(FORMAT_METHOD, wMethodDonNewHC.toString());
      // The Class object is passed as the receiver, which Method.invoke ignores only when
      // newHttpClient is static.
      Object wHttpClient = wMethodDonNewHC.invoke(wClassServiceHttp);

      // toStringDescr is looked up on the runtime class of the returned client, so this works for
      // whatever type newHttpClient returns.
      Method wMethodTSD = findMethod(wHttpClient.getClass(), "toStringDescr");
      CCommandeConsoleHttp.this.logWrite((String) wMethodTSD.invoke(wHttpClient));

      CCommandeConsoleHttp.this.logWrite(FORMAT_METHOD, wHttpClient.toString());
      Method wMethodGet = findMethodGet(wHttpClient.getClass());
      CCommandeConsoleHttp.this.logWrite(FORMAT_METHOD, wMethodGet.toString());
      // get is matched with a single String parameter and receives the URL chosen by doHttpGet.
      Object wHttpResponse = wMethodGet.invoke(wHttpClient, getUrl());

      wMethodTSD = findMethod(wHttpResponse.getClass(), "toStringDescr");
      CCommandeConsoleHttp.this.logWrite((String) wMethodTSD.invoke(wHttpResponse));
      
      // getHeaders fills two parallel 50-slot arrays and returns a count. The loop below assumes
      // ids are packed from index 0 and stops at the first null. For example, with 3 headers,
      // slots 0 to 2 are logged and the null in slot 3 ends the loop, so at most 50 headers are
      // printed.
      String[] wheaderIds = new String[50];
      String[] wheaderValues = new String[50];
      CCallSignature wSignatureGH = new CCallSignature(getTracer(), new Class[] { wheaderIds.getClass(), wheaderValues.getClass() } );
      Method wMethodGH = findMethod(wHttpResponse.getClass(), "getHeaders", wSignatureGH);
      Object wNbHeaders = wMethodGH.invoke(wHttpResponse, wheaderIds, wheaderValues);
      CCommandeConsoleHttp.this.logWrite(FORMAT_NB_HEADERS, wNbHeaders.toString());
      int wMax = wheaderIds.length;
      for (int wI=0; wI<wMax; wI++) {
        if (wheaderIds[wI] == null)
          break;
        CCommandeConsoleHttp.this.logWrite(FORMAT_HEADER, wI,wheaderIds[wI],wheaderValues[wI]);
      }
      return wHttpResponse;
    }
  }

  protected class CThreadCommandHttpPost extends CThreadCommandHttp {
    private String pData;

    private String pContentType;

    public CThreadCommandHttpPost(CResources aResources, String aUrl, String aData, String aContentType) {
      super(aResources, aUrl);
      pData = aData;
      pContentType = aContentType;
    }

    private Method findMethodPost(Class<?> aClassHttpClient) throws Exception {
      // The three String parameters are the URL, the data and the content type, in the order they
      // are passed at invocation.
      CCallSignature wSignature = new CCallSignature(getTracer(), new Class[] { String.class, String.class, String.class });
      return findMethod(aClassHttpClient, "post", wSignature);
    }

    String getContentType() {
      return pContentType;
    }

    String getData() {
      return pData;
    }

    Object execCommand() throws Exception {
      Class<?> wClassServiceHttp = findServiceHttp();
      CCommandeConsoleHttp.this.logWrite(FORMAT_CLASS_SAMPLE, wClassServiceHttp.toString());
      CCommandeConsoleHttp.this.logWrite(FORMAT_CANNONICAL_NAME, wClassServiceHttp.getCanonicalName());

      Method wMethodDonNewHC = findMethodDoNewHC(wClassServiceHttp);
      CCommandeConsoleHttp.this.logWrite(FORMAT_METHOD, wMethodDonNewHC.toString());
      Object wHttpClient = wMethodDonNewHC.invoke(wClassServiceHttp);

      Method wMethodTSD = findMethod(wHttpClient.getClass(), "toStringDescr");
      CCommandeConsoleHttp.this.logWrite((String) wMethodTSD.invoke(wHttpClient));

      CCommandeConsoleHttp.this.logWrite(FORMAT_METHOD, wHttpClient.toString());
      Method wMethodPost = findMethodPost(wHttpClient.getClass());
      CCommandeConsoleHttp.this.logWrite(FORMAT_METHOD, wMethodPost.toString());
      Object wHttpResponse = wMethodPost.invoke(wHttpClient, getUrl(),
          getData(), getContentType());
      
      // Same response handling as the GET command: the description first, then up to 50 headers
      // read into parallel arrays.
      wMethodTSD = findMethod(wHttpResponse.getClass(), "toStringDescr");
      CCommandeConsoleHttp.this.logWrite((String) wMethodTSD.invoke(wHttpResponse));
      
      String[] wheaderIds = new String[50];
      String[] wheaderValues = new String[50];
      CCallSignature wSignatureGH = new CCallSignature(getTracer(), new Class[] { wheaderIds.getClass(), wheaderValues.getClass() } );
      Method wMethodGH = findMethod(wHttpResponse.getClass(), "getHeaders", wSignatureGH);
      Object wNbHeaders = wMethodGH.invoke(wHttpResponse, wheaderIds, wheaderValues);
      CCommandeConsoleHttp.this.logWrite(FORMAT_NB_HEADERS, wNbHeaders.toString());
      int wMax = wheaderIds.length;
      for (int wI=0; wI<wMax; wI++) {
        if (wheaderIds[wI] == null)
          break;
        CCommandeConsoleHttp.this.logWrite(FORMAT_HEADER, wI,wheaderIds[wI],wheaderValues[wI]);
      }
      return wHttpResponse;
    }
  }

  protected CCommandeConsoleHttp(CResources aResources) {
    super(aResources);
  }

  /**
   * Equinox exposes public methods whose names start with an underscore as console commands, here
   * httpget.
   */
  public void _httpget(CommandInterpreter aInterpreter) {
    setInterpreter(aInterpreter);
    ArrayList<String> wArgs = buildArgs(aInterpreter);
    LogWriteCommand(LIB_METHOD_GET);
    logWrite(cmdeArgs2String(wArgs));
    doHttpGet(wArgs);
  }

  public void _httppost(CommandInterpreter aInterpreter) {
    setInterpreter(aInterpreter);
    ArrayList<String> wArgs = buildArgs(aInterpreter);
    LogWriteCommand(LIB_METHOD_POST);
    logWrite(cmdeArgs2String(wArgs));
    doHttpPost(wArgs);
  }

  private void doHttpGet(ArrayList<String> aArgs) {
    CTraceTimer wTimer = CTraceTimer.newStartedTimer();
    logBeginStep("doHttpGet");
    try {
      
      String wHost = getServiceConfig().getProperty("all.host.localhost");
      String wPort = getServiceConfig().getProperty("runtime.service.httpport");
      String wUrl = "http://" + wHost + ":" + wPort + "/doc";
      String wFirstArg = "";
      if (aArgs.size() > 0) {
        wFirstArg = aArgs.get(0);
      }
        // "?" only prints the three URL choices and sends no request.
        if ("?".equals(wFirstArg)) {
          logWrite("- si pas d'argument : url=[%s]", wUrl);
          logWrite("- si argument=[%d] url=[%s]", 1, URL_1);
          logWrite("- si argument=[%d] url=[%s]", 2, URL_2);
        } else {
          // "1" and "2" select the fixed URLs, any other non-empty argument is used as the URL
          // itself, and an empty one keeps the local /doc URL.
          if ("1".equals(wFirstArg)) {
            wUrl = URL_1;
          } else if ("2".equals(wFirstArg)) {
            wUrl = URL_2;
          } else if (wFirstArg.length() > 0) {
            wUrl = wFirstArg;
          }
          logWrite("Url=[%s]", wUrl);
          CThreadCommandHttp wTC = new CThreadCommandHttpGet(getResources(),wUrl);
          Object wResult = wTC.execCmde();
          logWriteResult(wResult);
          logWriteReport(wTC.getReport());
        }
    } catch (Exception wE) {
      logWrite(wE);
    }
    logEndStep(wTimer);
  }

  private void doHttpPost(ArrayList<String> aArgs) {
    CTraceTimer wTimer = CTraceTimer.newStartedTimer();
    logBeginStep("doHttpPost");
    try {
      
      String wHost = getServiceConfig().getProperty("all.host.localhost");
      String wPort = getServiceConfig().getProperty("runtime.service.httpport");
      String wUrl = "http://" + wHost + ":" + wPort + "/post";

      // The first argument replaces the whole URL, and "?" then only logs it without sending
      // anything.
      if (aArgs.size() > 0) {
        wUrl = aArgs.get(0);
      }
      if (wUrl.equals("?")) {
        logWrite("Url=[%s]", wUrl);
      } else {
        // Without a second argument a small XML body is posted, and without a third the content
        // type defaults to text/xml.
        String wData = "<?xml version=\"1.0\" ?><data>Sample text.</data>";
        if (aArgs.size() > 1) {
          wData = aArgs.get(1);
        }
        String wContentType = "text/xml";
        if (aArgs.size() > 2) {
          wContentType = aArgs.get(2);
        }
        logWrite("Url=[%s]", wUrl);
        logWrite("ContentType=[%s]", wContentType);
        logWrite("Data=[%s]", wData);
        CThreadCommandHttpPost wTC = new CThreadCommandHttpPost(
            getResources(), wUrl, wData, wContentType);
        Object wResult = wTC.execCmde();
        logWriteResult(wResult);
        logWriteReport(wTC.getReport());
      }
    } catch (Exception wE) {
      logWrite(wE);
    }
    logEndStep(wTimer);

  }

  /**
   * The help text covers the two commands this class adds.
   */
  public String getHelp() {
    StringBuilder wSB = new StringBuilder();
    addTitleHelpInSB(wSB, this.getClass().getSimpleName());
    addNewLineHelpInSB(wSB);
    addOneCmdHelpInSB(wSB, LIB_METHOD_GET);
    addNewLineHelpInSB(wSB);
    addOneCmdHelpInSB(wSB, LIB_METHOD_POST);
    return wSB.toString();
  }
}
