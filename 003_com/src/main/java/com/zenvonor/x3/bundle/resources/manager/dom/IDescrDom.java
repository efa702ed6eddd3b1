/*
 * Stores a document with its stamp, or clears it while keeping a stamp.
 */
package com.zenvonor.x3.bundle.resources.manager.dom;

import org.w3c.dom.Document;

public interface IDescrDom {
  void setDom(long aStamp, Document aDescrDom) throws Exception;
  void razDom(long aStamp);
}
