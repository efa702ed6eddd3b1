/*
 * Holds one pair of locations: the local file path and the remote location it is refreshed from.
 * FileUpdaterHttp reads both on each check.
 */
package com.zenvonor.x3.bundle.internal.resources.manager.listener;

public class FileSrcDst {
    private String localLocation;
    private String remoteLocation;

    public String getLocalLocation() {
        return localLocation;
    }

    public String getRemoteLocation() {
        return remoteLocation;
    }

    public void setLocalLocation(String localLocation) {
        this.localLocation = localLocation;
    }

    public void setRemoteLocation(String remoteLocation) {
        this.remoteLocation = remoteLocation;
    }
}
