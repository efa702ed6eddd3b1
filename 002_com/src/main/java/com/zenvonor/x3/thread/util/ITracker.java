/*
 * Declares operations to attach a handler thread, read its results, set a message, call time and
 * timeout, check the timeout, and export to a DOM element.
 */
package com.zenvonor.x3.thread.util;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public interface ITracker {

  void setTread(CHandlerThread aThread);

  boolean hasResult();

  List<Object> getResults();

  void setMessage(String string);

  Element toXml(Document aDocument);

  void setLastCall(long aTime);

  void setTimeout(long aTimeout);

  boolean checkTimeout();

}
