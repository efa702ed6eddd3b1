/*
 * Keeps local copies of remote files current over HTTP. Each pass of doExecute calls forceUpdate
 * on every list entry, which sends a GET carrying the entry's last ETag. A 2xx reply rewrites the
 * local file and stores the new ETag, and a 404 reply deletes the local file. Entries answered
 * with 404 go back to doExecute, which drops them from the list after the loop. Both constructors
 * call init to take the HTTP client from CResourceManagerServiceImpl.
 */
package com.zenvonor.x3.bundle.internal.resources.manager.listener;

import com.ixvodex.util.CXFileUtf8;
import com.zenvonor.x3.bundle.internal.httpclient.CHttpClientGlobal;
import com.zenvonor.x3.bundle.internal.httpclient.CHttpResponse;
import com.zenvonor.x3.bundle.internal.resources.manager.CResourceManagerServiceImpl;

import java.util.ArrayList;
import java.util.List;

public class FileUpdaterHttp extends FileUpdater {

    public CHttpClientGlobal pHttpClient = null;

    public FileUpdaterHttp(ListOfUpdateFile alistOfFile) {
        super(alistOfFile);
        init();
    }

    public FileUpdaterHttp() {
        super();
        init();

    }

    @Override
    protected void doExecute() {
        // Removals are collected first and applied after the loop, because removing from the
        // Hashtable's values view while iterating it would make the iterator throw
        // ConcurrentModificationException.
        List<FileSrcDst> listFileRemoved = new ArrayList<FileSrcDst>();
        for (FileSrcDst item : getListOfFile().values()) {
            FileSrcDst del = forceUpdate(item);
            if (del != null) {
                listFileRemoved.add(del);
            }
        }
        // remove file who can be eliminated now
        for (FileSrcDst item : listFileRemoved) {
            // values().remove drops one entry whose value equals the item, so the file leaves the
            // list and is not fetched again.
            getListOfFile().values().remove(item);
        }
        listFileRemoved.clear();
    }

    @Override
    public FileSrcDst forceUpdate(FileSrcDst file) {
        FileSrcDst item = file;
        // Entries that are not FileSrcDstHttp are skipped and never removed.
        if (item instanceof FileSrcDstHttp) {
            try {
                String etag = ((FileSrcDstHttp) item).getLastEtag();
                // Example: with last ETag abc the request carries If-None-Match: abc, and a 304
                // reply leaves both the local file and the stored ETag as they are.
                if (etag != null) {
                    pHttpClient.addHeader("If-None-Match", etag);
                }
                // Statuses other than 304, 2xx and 404 change nothing and return null. Any
                // exception, including one from a null client, is printed and also returns null,
                // so the entry is retried on the next pass.
                CHttpResponse wResponse = pHttpClient.get(item.getRemoteLocation());

                if (wResponse.getStatusCode() == 304) {
                    // go to next file the file haven't change
                } else {
                    // file must be update
                    if (wResponse.getStatusCode() >= 200 && wResponse.getStatusCode() < 300) {
                        getTrace().trace(this, item.getRemoteLocation() + " - file must be update");
                        CXFileUtf8 wFile = new CXFileUtf8(item.getLocalLocation());
                        // Parent directories are created first so that writing to a new local path
                        // does not fail.
                        if (!wFile.getParentDirectory().exists()) {
                            wFile.getParentDirectory().mkdirs();
                        }
                        // The ETag is replaced only after the write, so a failed write keeps the
                        // old one and the next pass downloads the file again.
                        wFile.writeAll(wResponse.getText());
                        wFile.close();
                        // just update new etag
                        ((FileSrcDstHttp) item).setLastEtag(wResponse.getHeader("Etag"));
                    } else if (wResponse.getStatusCode() == 404) {
                        // file must be deleted from the list of cache
                        CXFileUtf8 wFile = new CXFileUtf8(item.getLocalLocation());
                        wFile.delete();
                        // Returning the item is the only way doExecute removes an entry.
                        return item;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public void init() {
        // Fetches a client only when none is set; a failure is printed and leaves it null.
        if (pHttpClient == null) {
            try {
                pHttpClient = CResourceManagerServiceImpl.getHttpClient();
                if (pHttpClient instanceof CHttpClientGlobal) {
                    // A non-null client gets tracing turned on.
                    pHttpClient.setWantTrace(true);
                }
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        }
    }

}
