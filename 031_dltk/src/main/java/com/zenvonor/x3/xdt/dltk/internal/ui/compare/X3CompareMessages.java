/*
 * Holds the localized title of the X3 compare viewer; NLS loads CompareTitle from the
 * compareMessages bundle key of the same name when the class loads.
 */
package com.zenvonor.x3.xdt.dltk.internal.ui.compare;

import org.eclipse.osgi.util.NLS;

public class X3CompareMessages extends NLS {
  private static final String BUNDLE_NAME = "com.zenvonor.x3.xdt.dltk.internal.ui.compare.compareMessages"; //$NON-NLS-1$

  public static String CompareTitle;
  static {
    // initialize resource bundle
    NLS.initializeMessages(BUNDLE_NAME, X3CompareMessages.class);
  }
  
  private X3CompareMessages() {
  }
}
