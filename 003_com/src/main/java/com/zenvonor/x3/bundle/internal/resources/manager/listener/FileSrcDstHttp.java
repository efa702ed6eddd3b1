/*
 * Adds the ETag of the last downloaded copy, sent as If-None-Match on the next check.
 */
package com.zenvonor.x3.bundle.internal.resources.manager.listener;

public class FileSrcDstHttp extends FileSrcDst {

    private String lastEtag;

    public String getLastEtag() {
        return lastEtag;
    }

    public void setLastEtag(String lastEtag) {
        this.lastEtag = lastEtag;
    }
}
