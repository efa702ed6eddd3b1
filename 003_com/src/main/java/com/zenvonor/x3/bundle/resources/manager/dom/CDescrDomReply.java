/*
 * Carries a looked-up CDescrDom and whether it was newly created, plus load and wait flags that
 * only code in this package can raise and nothing here clears.
 */
package com.zenvonor.x3.bundle.resources.manager.dom;

public class CDescrDomReply {
  private CDescrDom pDescrDom = null;
  private boolean pIsNew      = false;
  private boolean pMustLoad   = false;
  private boolean pMustWait   = false;

  public CDescrDomReply(CDescrDom aDescrDom, boolean aIsNew) {
    pDescrDom = aDescrDom;
    pIsNew = aIsNew;
  }

  public CDescrDom getDescrDom() {
    return pDescrDom;
  }

  public boolean hasDescr() {
    return pDescrDom != null;
  }

  public boolean hasWait() {
    return pMustWait;
  }

  public boolean isNew() {
    return pIsNew;
  }

  public boolean mustBeLoaded() {
    return pMustLoad;
  }

  void mustLoad() {
    pMustLoad = true;
  }

  void mustWait() {
    pMustWait = true;
  }

}
