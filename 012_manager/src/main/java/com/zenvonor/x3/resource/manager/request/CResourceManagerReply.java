/*
 * Abstract base for results returned by resource manager requests.
 */
package com.zenvonor.x3.resource.manager.request;

public abstract class CResourceManagerReply {

  public CResourceManagerReply() {
    super();
  }
}
