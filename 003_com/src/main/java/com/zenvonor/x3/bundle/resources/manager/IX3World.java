/*
 * Reads a value by tag name and fills the object from an XML element.
 */
package com.zenvonor.x3.bundle.resources.manager;

import org.w3c.dom.Element;

public interface IX3World {

  String get(String aTagName);
  IX3World fromXml(Element aElmt);
}
