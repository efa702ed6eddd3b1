/*
 * Abstract request whose exec runs it and returns a reply.
 */
package com.zenvonor.x3.resource.manager.request;

public abstract class CResourceManagerRequest {

  public CResourceManagerRequest() {
    super();
  }

  public abstract CResourceManagerReply exec();
}
