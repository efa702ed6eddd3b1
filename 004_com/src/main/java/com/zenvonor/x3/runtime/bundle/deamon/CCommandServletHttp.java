/*
 * Fetches a document over HTTP and returns its text only when it looks like an XML response.
 * doGetWsdlContent runs three worker commands one after another: a GET on the URL, then a read of
 * the content type, then a read of the body text from the same response object. Workers log
 * through the enclosing instance and keep any exception in pError instead of throwing it, and the
 * caller rethrows the GET's error. A body carrying an [HttpException] marker becomes an exception
 * whose message is the marker's text.
 */
package com.zenvonor.x3.runtime.bundle.deamon;

import com.ixvodex.tracecli.CTraceTimer;
import com.ixvodex.util.CResources;
import com.zenvonor.x3.runtime.bundle.httpclient.CHttpClient;
import com.zenvonor.x3.runtime.bundle.httpclient.CHttpResponse;
import com.zenvonor.x3.runtime.bundle.httpclient.CServiceHttpClientImpl;
import com.zenvonor.x3.shared.bundles.CCommandConsoleBase2;
import com.zenvonor.x3.shared.bundles.CCommandThreadDeamon;
import com.zenvonor.x3.shared.bundles.ICommandServletHttp;
import com.zenvonor.x3.shared.bundles.IHttpResponse;

@SuppressWarnings("nls")
public class CCommandServletHttp extends CCommandConsoleBase2
    implements
    ICommandServletHttp {

  // === CIns ==================================================================================== //
  CCommandServletHttp(CResources aResources) {
    super(aResources);
  }

  // ===  Helper ============================================================================= //

  @Override
  public String getHelp() {
    // No help text is provided for this command set; callers receive null.
    return null;
  }

  // === ICommandServletHttp ====================================================================================== //

  @Override
  public String doGetWsdlContent(String aUrl) throws Exception {
    CTraceTimer wTimer = CTraceTimer.newStartedTimer();
    logBeginStep("doHttpGet");

    String wUrl = aUrl;
    CHttpResponse wHttpResponse = null;
    String wText = null;
    String wContentType = null;

    logWrite("Url=[%s]", wUrl);
    CThreadCommandServletHttpGet wTCHttpGet = new CThreadCommandServletHttpGet(getResources(), wUrl);
    // If the GET fails, the worker logs the error and keeps it, and it is rethrown here before the
    // content-type lookup.
    wHttpResponse = (CHttpResponse) wTCHttpGet.execCmde();
    if (wTCHttpGet.pError != null) {
      throw wTCHttpGet.pError;
    }
    CThreadCommandServletHttpGetContentType wTCContentType = new CThreadCommandServletHttpGetContentType(getResources(), wHttpResponse);
    wContentType = (String) wTCContentType.execCmde();

    // A content type without text/xml, for example text/html; charset=utf-8, ends the call with an
    // exception that has no message, before the body is read.
    if (!wContentType.contains("text/xml")) {
      throw new Exception();
    }
    CThreadCommandServletHttpGetText wTCGetText = new CThreadCommandServletHttpGetText(getResources(), wHttpResponse);
    wText = (String) wTCGetText.execCmde();

    // An error marker in the body becomes the exception message: for a body containing
    // "[HttpException] 404 Not Found-->", the message is "[HttpException] 404 Not Found", taken
    // from the marker up to the first "-->".
    if (wText.contains("[HttpException]")) {
      int wStart = wText.indexOf("[HttpException]");
      int wEnd = wText.indexOf("-->");
      String wMess = wText.substring(wStart, wEnd);
      throw new Exception(wMess);
    }
    // The result and the GET worker's report are logged only on the success path.
    logWriteResult(wText);
    logWriteReport(wTCHttpGet.getReport());
    logEndStep(wTimer);
    return wText;
  }

  // === Inner Classes ========================================================================== //
  abstract class CThreadCommandServletHttp extends CCommandThreadDeamon {
    protected static final String LIB_METHOD_RUN = "run";
    /**
     * Written by run on failure and read by the caller after execCmde; volatile makes the write
     * visible if run executed on another thread.
     */
    volatile Exception pError;

    CThreadCommandServletHttp(CResources aResources) {
      super(aResources);
    }

    abstract Object execCommand() throws Exception;

    @Override
    public void run() {
      CCommandServletHttp.this.logBeginStep(LIB_METHOD_RUN);
      try {
        Object wResult = execCommand();
        this.setResult(wResult);
      } catch (Exception e) {
        // The failure is logged and stored rather than thrown, leaving the result unset; the
        // caller decides whether to rethrow it.
        CCommandServletHttp.this.logWrite(e);
        this.pError = e;
      }
      CCommandServletHttp.this.logEndStep();
    }
  }

  class CThreadCommandServletHttpGet extends CThreadCommandServletHttp {
    private String pUrl;

    CThreadCommandServletHttpGet(CResources aResources, String aUrl) {
      super(aResources);
      this.pUrl = aUrl;
    }

    @Override
    Object execCommand() throws Exception {
      // A new client is created for each GET; the response it returns is then shared by the
      // content-type and text workers.
      CHttpClient wHttpClient = CServiceHttpClientImpl.newHttpClient();
      return wHttpClient.get(this.pUrl);
    }
  }

  class CThreadCommandServletHttpGetText extends CThreadCommandServletHttp {

    CHttpResponse pHttpResponse;

    CThreadCommandServletHttpGetText(CResources aResources, CHttpResponse aHttpResponse) {
      super(aResources);
      this.pHttpResponse = aHttpResponse;
    }

    @Override
    Object execCommand() throws Exception {
      // Reads the body from the response fetched by the GET worker.
      return this.pHttpResponse.getText();
    }
  }

  class CThreadCommandServletHttpGetContentType extends CThreadCommandServletHttp {

    CHttpResponse pHttpResponse;

    CThreadCommandServletHttpGetContentType(CResources aResources, CHttpResponse aHttpResponse) {
      super(aResources);
      this.pHttpResponse = aHttpResponse;
    }

    @Override
    Object execCommand() throws Exception {
      return this.pHttpResponse.getContentType();
    }
  }
}
