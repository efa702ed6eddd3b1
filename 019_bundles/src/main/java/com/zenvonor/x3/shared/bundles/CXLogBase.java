package com.zenvonor.x3.shared.bundles;

import com.ixvodex.util.CXLogConsole;

/** Gestion XLog dans le contexte X3 */
@SuppressWarnings("deprecation")
class CXLogBase extends CXLogConsole {

  /* Fields */
  private CObjectBase pObjectBase;

  /* Constructeurs */
  CXLogBase(CObjectBase aObjectBase) {
    super();
    pObjectBase = aObjectBase;
  }
  // Pending text of the current line, flushed by writeLine
  private StringBuilder pSB = null;

  /**
   * Text passed to write is buffered until writeLine, so a line built in pieces reaches the log as
   * one entry.
   */
  @Override
  protected void write(String aString) {
    if (pSB == null) {
      pSB = new StringBuilder();
    }
    pSB.append(aString);
  }

  @Override
  protected void writeLine(String aString) {
    // Prepends any buffered text and resets the buffer for the next line.
    if (pSB != null) {
      pSB.append(aString);
      aString = pSB.toString();
      pSB = null;
    }
    pObjectBase.log(aString);
  }
}
