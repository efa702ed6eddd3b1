/*
 * Identifies a resource by its name, full path and extension.
 */
package com.zenvonor.x3.bundle.resources.manager.cache;

public interface IRsrcIdentifier {
  String getName();
  String getFullPath();
  String getExtension();
 
}
