/*
 * Marker subtype for memory-cache identifiers; it adds no methods.
 */
package com.zenvonor.x3.bundle.resources.manager.cache;

public interface IRsrcIdentifierMem extends IRsrcIdentifier {
  
}
