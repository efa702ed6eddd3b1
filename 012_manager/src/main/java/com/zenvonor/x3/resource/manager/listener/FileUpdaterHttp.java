/*
 * Copies remote files over HTTP into local files on each pass of the run loop inherited from
 * FileUpdater. Each doExecute pass walks the shared update list and sends a conditional GET for
 * every FileSrcDstHttp entry, using its last stored ETag. On a 2xx reply it overwrites the local
 * file and records the new ETag. A single HTTP client created by init serves every request.
 */
package com.zenvonor.x3.resource.manager.listener;

import com.ixvodex.util.CXFileUtf8;
import com.zenvonor.x3.shared.bundles.IHttpClient;
import com.zenvonor.x3.shared.bundles.IHttpResponse;
import com.zenvonor.x3.shared.bundles.services.IServiceHttpClient;

public class FileUpdaterHttp extends FileUpdater {
  
  /**
   * Config key; only the exact value "on" turns on tracing of the HTTP client.
   */
  private static String updateTraceOn = "runtime.bundle_rsrcmanager.update.trace.on";
  
  /**
   * The one HTTP client use whole the update process 
   */
  public IHttpClient pHttpClient = null;
  
   /**
   * Constructor
   *
   */
  public FileUpdaterHttp() {
    super();
    // Both constructors call init, so the client exists before the thread's first pass.
    init();
  }
  
  /**
   * Constructor
   * 
   */
  public FileUpdaterHttp(ListOfUpdateFile alistOfFile) {
    super(alistOfFile);
    init();
  }

  @Override
  protected void doExecute() {

    // The size is read again on every iteration through the synchronized getter; entries of any
    // other FileSrcDst type are skipped.
    for (int i = 0; i < getListOfFile().size(); i++) {
      FileSrcDst item = getListOfFile().get(i);
      if (item instanceof FileSrcDstHttp) {
        try {
          String etag = ((FileSrcDstHttp) item).getLastEtag();
          if (etag != null) {
            //add specific header during requesting the file for checking lastETag
            pHttpClient.addHeader("If-None-Match", etag);
          }
          IHttpResponse wResponse = pHttpClient.get(item.getRemoteLocation());
          // A 304 Not Modified reply to the If-None-Match header falls outside 200–299, so the
          // local file and its stored ETag are left unchanged.
          if (wResponse.getStatusCode() >= 200 && wResponse.getStatusCode() < 300) {
            getTrace().trace(this, item.getRemoteLocation() + " - " + "file must be update");
            CXFileUtf8 wFile = new CXFileUtf8(item.getLocalLocation());
            wFile.writeAll(wResponse.getText());
            wFile.close();
            ((FileSrcDstHttp) item).setLastEtag(wResponse.getHeader("Etag"));
          }
        } catch (Exception e) {
          // A failure on one entry is printed, and the loop goes on to the next file.
          e.printStackTrace();

        }
      }
    }
  }

  /**
   * Creates the HTTP client if it does not exist yet
   */
  public void init() {
    // This guard keeps a second call from replacing an existing client.
    if (pHttpClient == null) {
      IServiceHttpClient wServClient = getX3Context().getServiceHttpClient();
      try {
        String wantTracer=getX3Context().getServiceConfig().getProperty(updateTraceOn);
        pHttpClient = wServClient.doNewIHttpClient();
        pHttpClient.setWantTrace("on".equals(wantTracer));
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

}
