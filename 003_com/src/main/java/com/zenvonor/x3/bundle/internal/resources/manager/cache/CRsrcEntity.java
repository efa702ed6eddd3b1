/*
 * Holds the result of one cache lookup: content, status, error text, identifier, timestamp and
 * context. Identifier and timestamp are fixed by the constructor, while content, status, error and
 * context are set afterwards by whoever fills the entity.
 */
package com.zenvonor.x3.bundle.internal.resources.manager.cache;

import com.zenvonor.x3.bundle.resources.manager.cache.IRsrcContext;
import com.zenvonor.x3.bundle.resources.manager.cache.IRsrcEntity;
import com.zenvonor.x3.bundle.resources.manager.cache.IRsrcIdentifier;

import java.util.Calendar;

public class CRsrcEntity implements IRsrcEntity {

  private Object content;
  private IRsrcContext context;
  private String err = null;
  private final IRsrcIdentifier pId;

  /**
   * CRsrcCache compares this with a file's lastModified; a null stamp means the memory entry is
   * never dropped as stale.
   */
  private final Calendar pStamp;

  /**
   * Stays 0 until setStatus is called; CRsrcCache accepts only 200 as success.
   */
  private int status = 0;

  public CRsrcEntity(Calendar atimeStamp, IRsrcContext aContext, IRsrcIdentifier aId) {
    pStamp = atimeStamp;
    pId = aId;
    context = aContext;
  }

  @Override
  public Object getContent() {
    return content;
  }

  @Override
  public IRsrcContext getContext() {
    return context;
  }

  @Override
  public String getError() {
    return err;
  }

  @Override
  public IRsrcIdentifier getId() {
    return pId;
  }

  @Override
  public int getStatus() {
    return status;
  }

  @Override
  public Calendar getTimeStamp() {
    return pStamp;
  }

  public void setContent(Object content) {
    this.content = content;
  }

  public void setContext(IRsrcContext aContext) {
    this.context = aContext;
  }

  @Override
  public void setError(String aError) {
    this.err = aError;
  }

  @Override
  public void setStatus(int aStatus) {
    this.status = aStatus;
  }

}
