/*
 * Local resource identifier that adds a timestamp, solution, folder and a directory flag.
 */
package com.zenvonor.x3.bundle.resources.manager.cache;

import java.util.Date;

public interface IRsrcIdentifierLocal extends IRsrcIdentifier {
  Date getTimeStamp();
  String getSolution();
  String getFolder();
  Boolean isDirectory();
}
