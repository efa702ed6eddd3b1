package com.zenvonor.x3.resource.manager.listener;

/**
 * A file kept up to date by the {@link FileUpdater}: the remote location it is read from and the
 * local file it is copied to.
 */
public class FileSrcDst {
  /**
   * Both locations stay null until set. Nothing here checks or relates them.
   */
  private String remoteLocation;
  private String localLocation;

  public String getRemoteLocation() {
    return remoteLocation;
  }

  public void setRemoteLocation(String aRemoteLocation) {
    this.remoteLocation = aRemoteLocation;
  }

  public String getLocalLocation() {
    return localLocation;
  }

  public void setLocalLocation(String aLocalLocation) {
    this.localLocation = aLocalLocation;
  }
}
