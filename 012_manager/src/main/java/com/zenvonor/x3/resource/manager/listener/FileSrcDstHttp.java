package com.zenvonor.x3.resource.manager.listener;

/**
 * Holds the validator from the last successful download, so the next poll can ask the server
 * whether the remote file changed.
 */
public class FileSrcDstHttp extends FileSrcDst {
  private String lastEtag; //http use to know if there is changes

  /**
   * @param lastEtag the lastEtag to set
   */
  public void setLastEtag(String lastEtag) {
    this.lastEtag = lastEtag;
  }

  /**
   * @return the lastEtag
   */
  public String getLastEtag() {
    return lastEtag;
  }
}
