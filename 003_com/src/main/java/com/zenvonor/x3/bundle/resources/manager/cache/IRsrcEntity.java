/*
 * Cached resource with identifier, content, context and timestamp, plus a status and error that
 * can change after creation.
 */
package com.zenvonor.x3.bundle.resources.manager.cache;

import java.util.Calendar;

public interface IRsrcEntity {
  IRsrcIdentifier getId();
  Object getContent();
  IRsrcContext getContext();
  int getStatus();
  String getError();
  void setStatus(int aStatus);
  void setError(String aError);
  
  Calendar getTimeStamp();
}
