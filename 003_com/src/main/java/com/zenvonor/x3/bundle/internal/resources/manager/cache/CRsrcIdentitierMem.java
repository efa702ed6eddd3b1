/*
 * Implements IRsrcIdentifierMem but adds no state beyond CRsrcIdentifierAbs.
 */
package com.zenvonor.x3.bundle.internal.resources.manager.cache;

import com.zenvonor.x3.bundle.resources.manager.cache.IRsrcIdentifierMem;

public class CRsrcIdentitierMem extends CRsrcIdentifierAbs implements IRsrcIdentifierMem {

  public CRsrcIdentitierMem() {

  }
}
