/*
 * Resource cache split into local entities kept in insertion order and memory entities in a hash
 * map, with lookups by id or context and removal from either part.
 */
package com.zenvonor.x3.bundle.resources.manager.cache;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public interface IRsrcCache{

  IRsrcEntity getDump(IRsrcContext aContext);
  LinkedHashMap<String, IRsrcEntity> getLocalEntities();
  List<IRsrcEntity> getEntities();
  HashMap<String, IRsrcEntity> getMemEntities();

  IRsrcEntity getEntity(String aRsrcId);
  /**
   * Adds content to the memory cache under the given key.
   */
  void addRsrcToMem(String aKey, Object aContent);
  void removeLocalEntity(String aRsrcId);
  void removeMemEntity(String aRsrcId);
}
